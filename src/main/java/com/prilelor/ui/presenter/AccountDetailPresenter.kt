/*
 * Loads paged purchase and recharge records for the stored user, with one service call per list.
 * Both methods take the same path: show loading, build a query map, and request the named call
 * with the user id plus that map. The list then goes back to the view with the caller's count,
 * page and refresh flag before the view is completed.
 */
package com.prilelor.ui.presenter

import androidx.collection.ArrayMap
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.Purchase
import com.prilelor.model.dto.Recharge
import com.prilelor.ui.contract.AccountDetailContract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class AccountDetailPresenter:BasePresenterImpl<AccountDetailContract.View>(), AccountDetailContract.Presenter {
    override fun loadPurchases(count: Int, page: Int, isRefresh: Boolean?) {
        mView?.showLoading()
        val map = ArrayMap<String, String>()
        // The page size sent is always "20"; count is never put in the map and only travels back
        // to the view.
        map["size"] = "20"
        // The page number is turned into a string, so page 3 is sent as "3".
        map["page"] = "" + page
        map["userId"] = Preferences.instance!!.userId
        val apiService = HttpManage.request(HttpApiService::class.java, "nebulaCoinsPurchase",
                arrayOf<Class<*>>(String::class.java, ArrayMap::class.java),
                arrayOf<Any?>(Preferences.instance!!.userId, map)) as Observable<HttpResult<List<Purchase>>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<List<Purchase>>>(){
            override fun onResult(t: HttpResult<List<Purchase>>?) {
                // The view receives the same count, page and isRefresh it was called with, plus a
                // list that is null when the result or its data is null.
                mView.setDetailList(count, page, isRefresh, t?.data)
                mView.complete()
            }

        }))
    }

    override fun loadRecharges(count: Int, page: Int, isRefresh: Boolean?) {
        mView?.showLoading()
        val map = ArrayMap<String, String>()
        map["size"] = "20"
        map["page"] = "" + page
        map["userId"] = Preferences.instance!!.userId
        val apiService = HttpManage.request(HttpApiService::class.java, "nebulaCoinsRecharge",
                arrayOf<Class<*>>(String::class.java, ArrayMap::class.java),
                arrayOf<Any?>(Preferences.instance!!.userId, map)) as Observable<HttpResult<List<Recharge>>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<List<Recharge>>>(){
            override fun onResult(t: HttpResult<List<Recharge>>?) {
                mView.setDetailList(count, page, isRefresh, t?.data)
                mView.complete()
            }

        }))
    }

}
