/*
 * The presenter checks for updates with an Activity and logs out with a Dialog, and the view is
 * told whether logout succeeded.
 */
package com.prilelor.ui.contract

import android.app.Activity
import android.app.Dialog

import com.prilelor.model.base.BaseContract

interface UserSettingCantract {
    interface View : BaseContract.BaseView {
        fun onLogoutResult(logout: Boolean)
    }

    interface Presenter : BaseContract.BasePresenter<UserSettingCantract.View> {
        fun checkUpdate(activity: Activity)
        fun logout(builder: Dialog)
    }
}
