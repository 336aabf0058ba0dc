package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

/**
 * The Presenter loads an agreement by its request name, and the View only receives text as a
 * String.
 */
interface AgreementCantract {
    interface View : BaseContract.BaseView {
        fun setAgreement(data: String)
    }

    interface Presenter : BaseContract.BasePresenter<AgreementCantract.View> {
        fun loadAgreement(data: String)
    }
}
