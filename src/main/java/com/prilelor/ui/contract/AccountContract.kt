/*
 * Lets a presenter be asked for the wallet through getWallt, which the view receives as a String
 * through showWallet.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface AccountContract {
    interface View : BaseContract.BaseView {
        fun showWallet(data: String)
    }

    interface Presenter : BaseContract.BasePresenter<AccountContract.View> {
        fun getWallt()
    }
}
