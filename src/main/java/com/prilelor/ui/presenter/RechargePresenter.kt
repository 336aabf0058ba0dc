/*
 * Loads the recharge packages and creates a recharge order for a chosen package and pay type,
 * using the userId stored in Preferences. Both requests show loading, are registered with
 * addSubscription and report to the view only when the code equals "1000".
 */
package com.prilelor.ui.presenter

import androidx.collection.ArrayMap
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.OrderRechargeBean
import com.prilelor.model.dto.RechargePackage
import com.prilelor.ui.contract.RechargeContract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class RechargePresenter : BasePresenterImpl<RechargeContract.View>(), RechargeContract.Presenter {
    override fun createRechargeOrder(packId: String, payType: Int) {
        view?.showLoading()
        val param = ArrayMap<String, String?>()
        param.put("userId", Preferences.instance.userId)
        param.put("packageId", packId)
        // payType travels as text, so 2 is sent as "2"; the original Int is kept for the view
        // callback.
        param.put("payType", payType.toString())
        addSubscription((HttpManage.request(HttpApiService::class.java, "rechargeOrder", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf(param)) as Observable<HttpResult<OrderRechargeBean>>)
                .subscribe(object : HttpResultCall<HttpResult<OrderRechargeBean>>() {
                    override fun onResult(t: HttpResult<OrderRechargeBean>?) {
                        // On a "1000" code the order data and the same payType go to the view;
                        // other codes produce no callback besides complete.
                        if ("1000" == t?.code) {
                            view.onRechargeOrder(t!!.data!!, payType)
                        }
                        // complete runs after the success callback and also on every other code.
                        view?.complete()
                    }

                }))
    }


    override fun getRechergePack() {
        view?.showLoading()
        // The userId is the single String argument of this request.
        addSubscription((HttpManage.request(HttpApiService::class.java, "rechargePackage", arrayOf<Class<*>>(String::class.java), arrayOf(Preferences.instance.userId)) as Observable<HttpResult<List<RechargePackage>>>).subscribe(object : HttpResultCall<HttpResult<List<RechargePackage>>>() {
            override fun onResult(t: HttpResult<List<RechargePackage>>?) {
                view?.complete()
                if ("1000" == t?.code) {
                    view.setRechargePackages(t!!.data!!)

                } else {
                    // On any code other than "1000" the view gets hideLoading after complete, and
                    // no package list.
                    view?.hideLoading()
                }
            }

        }))
    }
}
