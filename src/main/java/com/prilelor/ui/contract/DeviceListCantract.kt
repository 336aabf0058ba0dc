package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.LaundryBean

interface DeviceListCantract {
    internal interface View : BaseContract.BaseView {
        /**
         * 显示设备列表
         */
        fun showDeviceList(page: Int, follow: Boolean?, data: List<LaundryBean?>?)
    }

    internal interface Presenter : BaseContract.BasePresenter<DeviceListCantract.View>
}
