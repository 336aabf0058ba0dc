package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

/**
 * Has the same members as AccountContract, but is a separate contract type.
 */
interface AccountRechargeResultCantract {
    internal interface View : BaseContract.BaseView {
        fun showWallet(data: String)
    }

    internal interface Presenter : BaseContract.BasePresenter<AccountRechargeResultCantract.View> {
        fun getWallt()
    }
}
