/*
 * Paged loading of device points: loadDevicesList takes a page and nullable refresh flag; the view
 * receives the page, a nullable follow flag and a nullable list.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.DevicesPointDto

interface DevicesListContract {
    interface View : BaseContract.BaseView {
        /**
         * 显示设备的所有点位
         */
        fun showDevicePoints(page: Int, follow: Boolean?, data: List<DevicesPointDto>?)
    }

    interface Presenter : BaseContract.BasePresenter<DevicesListContract.View> {
        fun loadDevicesList(page: Int, refresh: Boolean?)
    }
}
