/*
 * Loads agreement text through a service call whose name the caller supplies, then shows the text
 * or toasts the server message.
 */
package com.prilelor.ui.presenter

import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.AgreementCantract
import org.tormevel.base.http.HttpResult
import rx.Observable

class AgreementPresenter:BasePresenterImpl<AgreementCantract.View>(), AgreementCantract.Presenter{
    override fun loadAgreement(data: String) {
        mView?.showLoading()
        // The data argument is the name of the call itself, not a parameter to it; no arguments
        // are sent.
        val apiService = HttpManage.request(HttpApiService::class.java, data,
                arrayOf<Class<*>>(), arrayOf<Any?>()) as Observable<HttpResult<String>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<String>>() {
            override fun onResult(result: HttpResult<String>?) {
                mView.complete()
                if (result?.code == "1000") {
                    // On code "1000" a null body is shown as an empty string. Other codes toast
                    // the message, and nothing is shown when the message is null.
                    mView.setAgreement(if(result.data==null)"" else result.data)
                } else result?.message?.let {
                    Toast.makeText(AppApplication.INSTANCE,
                            it, Toast.LENGTH_SHORT).show()
                }
            }

        }))
    }
}
