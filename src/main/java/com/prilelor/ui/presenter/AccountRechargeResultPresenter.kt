/*
 * Fetches the stored user's wallet balance through the "wallet" call. Loading is shown before the
 * request, and the view is completed when the result arrives.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.AccountRechargeResultCantract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class AccountRechargeResultPresenter:BasePresenterImpl<AccountRechargeResultCantract.View>(), AccountRechargeResultCantract.Presenter {
    override fun getWallt() {
        mView?.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "wallet",
                arrayOf<Class<*>>(String::class.java),
                arrayOf<Any?>(Preferences.instance!!.userId)) as Observable<HttpResult<Any>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<Any>>() {
            override fun onResult(t: HttpResult<Any>?) {
                mView?.complete()
                // The balance is shown as the data's toString only when the code equals "1000". A
                // null result or any other code shows "0", so the view is given a value in every
                // case.
                if (t?.code == "1000") {
                    mView?.showWallet(t.data.toString())
                } else {
                    mView?.showWallet("0")
                }
            }
        }))
    }

}
