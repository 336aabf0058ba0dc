package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface UserDetailsCantract {
    internal interface View : BaseContract.BaseView {

        /**
         * avatarUrl is non-null whatever status reports.
         */
        fun onAvatarUpdated(status: Boolean,avatarUrl:String)
    }
    internal interface Presenter : BaseContract.BasePresenter<UserDetailsCantract.View>
}
