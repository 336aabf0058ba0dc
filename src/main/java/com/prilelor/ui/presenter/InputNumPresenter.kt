/*
 * Looks up a laundry device from a code the user typed and shows the matching laundry to an
 * InputNumContract view. Its one call, queryDeviceImei, sends the code with a map of the current
 * coordinates, a fixed apiVersion and, for a signed-in user, the user id.
 */
package com.prilelor.ui.presenter

import androidx.collection.ArrayMap
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.LaundryBean
import com.prilelor.ui.contract.InputNumContract
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class InputNumPresenter : BasePresenterImpl<InputNumContract.View>(), InputNumContract.Presenter {

    override fun queryDeviceImei(deviceCode:String) {
        val param = ArrayMap<String,Any>()
        param.put("longitude", LocationUtil.longitude.toString())
        param.put("latitude", LocationUtil.latitude.toString())
        // apiVersion is always sent as "1" from this presenter.
        param.put("apiVersion", "1")
            if(Constants.CURRENT_USER != null ){
        param.put("userId",Preferences.instance.userId)
            }
        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "getDeviceImei",
                arrayOf(String::class.java,ArrayMap::class.java),
                arrayOf<Any>(deviceCode,param) ) as Observable<HttpResult<LaundryBean>>)
                .subscribe(object : HttpResultCall<HttpResult<LaundryBean>>() {

                    // Loading ends before the laundry is shown; the data is passed without
                    // checking the code and may be null.
                    override fun onResult(t: HttpResult<LaundryBean>?) {
                        view.complete()
                        view.showLaundryInfo(t?.data)
                    }

                }))

    }
}
