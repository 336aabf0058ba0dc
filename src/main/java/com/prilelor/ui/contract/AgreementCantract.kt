package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

/**
 * The Presenter adds nothing, and the View only receives text as a String.
 */
interface AgreementCantract {
    internal interface View : BaseContract.BaseView {
        fun setAgreement(data: String)
    }

    internal interface Presenter : BaseContract.BasePresenter<AgreementCantract.View>
}
