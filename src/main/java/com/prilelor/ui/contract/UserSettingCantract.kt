package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface UserSettingCantract {
    internal interface View : BaseContract.BaseView {
        /**
         * A single Boolean carries the logout outcome, with no error detail.
         */
        fun onLogoutResult(logout: Boolean)
    }

    internal interface Presenter : BaseContract.BasePresenter<UserSettingCantract.View>
}
