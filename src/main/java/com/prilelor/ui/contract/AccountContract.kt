package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

/**
 * Wallet data reaches the View as one String through showWallet.
 */
interface AccountContract {
    internal interface View : BaseContract.BaseView {
        fun showWallet(data: String)
    }

    internal interface Presenter : BaseContract.BasePresenter<AccountContract.View> {
        fun getWallt()
    }
}
