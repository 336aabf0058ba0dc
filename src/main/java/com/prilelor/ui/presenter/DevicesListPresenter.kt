/*
 * Loads paged device points under a school id and device type via "product$floorCard" and gives
 * them to a DevicesListContract view. mSchoolId and deviceType are fields the caller sets before
 * loadDevicesList. Both are put into the request map as they are, even when null.
 */
package com.prilelor.ui.presenter

import androidx.collection.ArrayMap
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.ui.contract.DevicesListContract
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class DevicesListPresenter : BasePresenterImpl<DevicesListContract.View>(), DevicesListContract.Presenter {
    /**
     * 学校id
     */
    var mSchoolId:String ?= null
    /**
     * Device type filter sent with every page request.
     */
    var deviceType:String ?= null

    /**
     * Builds the map from the current coordinates, the two fields, the page as a string and size
     * "20", adding userId only for a signed-in user.
     */
    override fun loadDevicesList(page:Int, refresh:Boolean?) {
        val param = ArrayMap<String,Any>()
        param.put("longitude", LocationUtil.longitude.toString())
        param.put("latitude", LocationUtil.latitude.toString())
        param.put("parentId", mSchoolId)
        param.put("page", page.toString())
        param.put("deviceType", deviceType)
        param.put("size", "20")
        if(Constants.CURRENT_USER != null ){
            param.put("userId",Preferences.instance.userId)
        }

        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "product\$floorCard",
                arrayOf(ArrayMap::class.java),
                arrayOf<Any>(param) ) as Observable<HttpResult<List<DevicesPointDto>>>)
                .subscribe(object : HttpResultCall<HttpResult<List<DevicesPointDto>>>() {

                    override fun onResult(t: HttpResult<List<DevicesPointDto>>?) {
                        // Data goes to the view unchecked with the page and refresh flag, then
                        // complete() ends the loading state.
                        view.showDevicePoints(page,refresh,t?.data)
                        view.complete()
                    }

                }))

    }
}
