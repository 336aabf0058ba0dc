/*
 * The presenter looks up a device by the code typed in, and the view receives the found
 * LaundryBean, which may be null.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.LaundryBean

interface InputNumContract {
    interface View : BaseContract.BaseView {
        fun showLaundryInfo(data: LaundryBean?)
    }

    interface Presenter : BaseContract.BasePresenter<InputNumContract.View> {
        fun queryDeviceImei(deviceCode: String)
    }
}
