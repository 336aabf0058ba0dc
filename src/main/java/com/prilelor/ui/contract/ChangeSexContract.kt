package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface ChangeSexContract {
    internal interface View : BaseContract.BaseView {
        /**
         * onSexChanged passes no value back to the View.
         */
        fun onSexChanged()
    }

    internal interface Presenter : BaseContract.BasePresenter<ChangeSexContract.View>
}
