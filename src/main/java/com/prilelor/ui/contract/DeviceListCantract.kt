/*
 * Paged device loading: loadDevices takes a page and a nullable refresh flag, and the view gets
 * the page back with a nullable follow flag and list.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.LaundryBean

interface DeviceListCantract {
    interface View : BaseContract.BaseView {
        /**
         * 显示设备列表
         */
        fun showDeviceList(page: Int, follow: Boolean?, data: List<LaundryBean>?)
    }

    interface Presenter : BaseContract.BasePresenter<DeviceListCantract.View> {
        fun loadDevices(page: Int, refresh: Boolean?)
    }
}
