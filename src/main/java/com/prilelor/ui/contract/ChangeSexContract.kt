/*
 * The presenter sends a sex value as a String, and the view is told through onSexChanged once it
 * is updated.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface ChangeSexContract {
    interface View : BaseContract.BaseView {
        fun onSexChanged()
    }

    interface Presenter : BaseContract.BasePresenter<ChangeSexContract.View> {
        fun updateSex(sex: String)
    }
}
