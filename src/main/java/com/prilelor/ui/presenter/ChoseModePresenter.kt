/*
 * Shows one laundry's details and its packages to a ChoseModeCantract view, and submits an order.
 * Each call is a reflective HttpManage request, named by an HttpApiService method and its
 * parameter types, and cast to an Observable of HttpResult. Each call first shows the view's
 * loading state and ends it with complete() in its result callback. Every subscription goes
 * through addSubscription, so the base presenter holds it. The three calls share no state: they
 * need only the laundry id passed in, and submitOrder also needs a non-empty package id.
 */
package com.prilelor.ui.presenter

import android.text.TextUtils
import android.widget.Toast
import androidx.collection.ArrayMap
import com.prilelor.AppApplication
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.LaundryTypeBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.ui.contract.ChoseModeCantract
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class ChoseModePresenter : BasePresenterImpl<ChoseModeCantract.View>(), ChoseModeCantract.Presenter {

    /**
     * Sends the laundry id plus a map of the current LocationUtil coordinates; userId is added
     * only when Constants.CURRENT_USER is set, so an anonymous request carries just longitude and
     * latitude.
     */
    override fun loadLaundryDetail(mLaundryId: String) {
        val param = ArrayMap<String, Any>()
        param.put("longitude", LocationUtil.longitude)
        param.put("latitude", LocationUtil.latitude)
        if(Constants.CURRENT_USER != null ){
            param.put("userId", Preferences.instance.userId)
        }

        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "getLaundryDetails",
                arrayOf(String::class.java, ArrayMap::class.java),
                arrayOf<Any>(mLaundryId,param)) as Observable<HttpResult<LaundryBean>>)
                .subscribe(object : HttpResultCall<HttpResult<LaundryBean>>() {

                    // Passes data to the view without checking the result code, so the view must
                    // accept null.
                    override fun onResult(t: HttpResult<LaundryBean>?) {
                        view.setView(t?.data)
                        view.complete()
                    }

                }))
    }



    override fun loadLaundryPackages(mLaundryId: String){
        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "getLaundryPackageList",
                arrayOf(String::class.java),
                arrayOf<Any>(mLaundryId) ) as Observable<HttpResult<List<LaundryTypeBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<List<LaundryTypeBean>>>() {

                    override fun onResult(t: HttpResult<List<LaundryTypeBean>>?) {
                        // Package data reaches the view only on code "1000"; any other code still
                        // calls complete() so the loading state ends.
                        if (t?.code == "1000") {
                            view.setPackageData(t?.data)
                        }
                        view.complete()
                    }

                }))
    }
    //orderType 1 洗 2 预约
    override fun submitOrder(orderType: Int, packageId: String, mLaundryId: String) {

        // An empty package id shows a short toast and returns before showLoading, so no loading
        // state is left open.
        if(TextUtils.isEmpty(packageId)){
            Toast.makeText(AppApplication.INSTANCE,"未选择套餐", Toast.LENGTH_SHORT).show()
            return
        }
        view.showLoading()
        // Any orderType other than 1 picks the appointment operation, e.g. 2 or 0 both map to
        // "orderAppointment".
        val operation = if (orderType == 1) "userOrder" else "orderAppointment"

        addSubscription((HttpManage.request(HttpApiService::class.java, operation,
                arrayOf(String::class.java, String::class.java, String::class.java),
                arrayOf<Any>(Preferences.instance.userId, mLaundryId, packageId)) as Observable<HttpResult<OrderBean>>)
                .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {

                    override fun onResult(t: HttpResult<OrderBean>?) {
                        // On code "1000" the order and its orderType go to the view; otherwise the
                        // server message, if not null, is shown as a toast.
                        if (t?.code == "1000") {
                            view.showOrderInfo(t?.data, orderType)
                        } else {
                            var message = t?.message
                            if (message != null) {
                                Toast.makeText(AppApplication.INSTANCE, message, Toast.LENGTH_SHORT).show()
                            }
                        }
                        view.complete()
                    }

                }))
    }

}
