package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

/**
 * Declares no members beyond the base View and Presenter contracts.
 */
interface AllToolsCantract {
    internal interface View : BaseContract.BaseView
    internal interface Presenter : BaseContract.BasePresenter<AllToolsCantract.View>
}
