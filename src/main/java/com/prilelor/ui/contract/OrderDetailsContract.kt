/*
 * Declares an order details screen: the presenter loads an order by id, starts the device,
 * cancels, starts a reservation, checks a refund and loads ads by location. Order actions answer
 * through onOrderActionResult with a nullable HttpResult, while the loaded order arrives through
 * setOrder.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.AdsDto
import com.prilelor.model.dto.OrderBean

import org.tormevel.base.http.HttpResult

interface OrderDetailsContract {
    interface View : BaseContract.BaseView {
        /**
         * data is non-null, so the presenter must not call this with a missing order.
         */
        fun setOrder(data: OrderBean)

        fun setAds(data: AdsDto?)

        fun onOrderActionResult(data:HttpResult<Any>?)
    }

    interface Presenter : BaseContract.BasePresenter<View> {
        fun getOrderBean(id: String)
        fun startDevice(orderId: String, userId: String)
        fun cancelOrder(userId: String, orderNo: String?, orderId: String)
        fun startReservation(orderNo: String, orderId: String, userId: String)
        fun checkRefund(id: String)
        /**
         * Ads answer separately through setAds, whose AdsDto may be null.
         */
        fun loadAds(location: Int)
    }
}
