/*
 * Declares how a laundry screen loads a device's details and its packages by laundry id, then
 * submits an order for one package with an order type. The presenter's three calls are answered
 * through setView, setPackageData and showOrderInfo. The LaundryBean and OrderBean handed to the
 * view may be null, so it must check before use.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.LaundryTypeBean
import com.prilelor.model.dto.OrderBean

interface ChoseModeCantract {
    interface View : BaseContract.BaseView {

        /**
         * type travels with the order so the view can tell which kind of order came back.
         */
        fun showOrderInfo(data: OrderBean?, type: Int)

        /**
         * The list may be null.
         */
        fun setPackageData(data: List<LaundryTypeBean>?)

        fun setView(bean: LaundryBean?)
    }

    interface Presenter : BaseContract.BasePresenter<ChoseModeCantract.View> {
        fun loadLaundryDetail(mLaundryId: String)

        fun loadLaundryPackages(mLaundryId: String)

        fun submitOrder(orderType: Int, packageId: String, mLaundryId: String)
    }
}
