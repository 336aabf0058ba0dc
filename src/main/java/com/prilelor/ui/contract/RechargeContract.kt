/*
 * The presenter loads recharge packages, then creates an order for a package id and pay type; the
 * view gets the packages and the order.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.OrderRechargeBean
import com.prilelor.model.dto.RechargePackage

interface RechargeContract {
    interface View : BaseContract.BaseView {
        fun setRechargePackages(data: List<RechargePackage?>)
        /**
         * bean is non-null here, and type returns the pay type so the view can choose how to pay.
         */
        fun onRechargeOrder(bean:OrderRechargeBean,type: Int)
    }

    interface Presenter : BaseContract.BasePresenter<View>{
        fun getRechergePack()
        fun createRechargeOrder(packId: String, payType: Int)
    }
}
