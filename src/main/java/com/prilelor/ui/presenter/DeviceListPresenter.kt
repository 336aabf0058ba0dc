/*
 * Loads one page of laundry devices under a parent id through the "product$listByFloorCard"
 * request and hands the page to a DeviceListCantract view. The caller sets parentId before calling
 * loadDevices, which sends it with the current coordinates and a fixed page size of 20.
 */
package com.prilelor.ui.presenter

import androidx.collection.ArrayMap
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.LaundryBean
import com.prilelor.ui.contract.DeviceListCantract
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class DeviceListPresenter : BasePresenterImpl<DeviceListCantract.View>(), DeviceListCantract.Presenter {

    /**
     * Sent as-is with every request; empty until the caller assigns it.
     */
    var parentId:String = ""

    override fun loadDevices(page: Int, refresh: Boolean?) {
        val param = ArrayMap<String,Any>()
        param.put("longitude", LocationUtil.longitude.toString())
        param.put("latitude", LocationUtil.latitude.toString())
        param.put("parentId", parentId)
        // Page numbers go as strings, e.g. page 3 becomes "3".
        param.put("page", "" + page.toString())
        param.put("size", "20")
        if(Constants.CURRENT_USER != null ){
            param.put("userId",Preferences.instance.userId)
        }
        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "product\$listByFloorCard",
                arrayOf(ArrayMap::class.java),
                arrayOf<Any>(param) ) as Observable<HttpResult<List<LaundryBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<List<LaundryBean>>>() {

                    override fun onResult(t: HttpResult<List<LaundryBean>>?) {
                        // complete() runs before the list is shown; page and refresh are passed
                        // back so the view can tell a reload from an appended page.
                        view.complete()
                        view.showDeviceList(page,refresh,t?.data)
                    }

                }))
    }

}
