/*
 * Requests the stored user's wallet balance through the "wallet" call and shows it as text, using
 * "0" as a fallback.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.AccountContract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class AccountPresenter: BasePresenterImpl<AccountContract.View>(), AccountContract.Presenter{
    override fun getWallt(){
        mView?.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "wallet",
                arrayOf<Class<*>>(String::class.java),
                arrayOf<Any?>(Preferences.instance!!.userId)) as Observable<HttpResult<Any>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<Any>>() {
            override fun onResult(t: HttpResult<Any>?) {
                mView?.complete()
                // Only code "1000" shows the returned data through toString. Any other code, or a
                // null result, shows "0", so showWallet runs for every result.
                if (t?.code == "1000") {
                    mView?.showWallet(t.data.toString())
                } else {
                    mView?.showWallet("0")
                }
            }

        }))
    }

}
