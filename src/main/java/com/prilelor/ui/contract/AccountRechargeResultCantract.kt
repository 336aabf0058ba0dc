/*
 * Same shape as the account contract: getWallt is asked for the wallet, and the view shows it as a
 * String through showWallet.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface AccountRechargeResultCantract {
    interface View : BaseContract.BaseView {
        fun showWallet(data: String)
    }

    interface Presenter : BaseContract.BasePresenter<AccountRechargeResultCantract.View> {
        fun getWallt()
    }
}
