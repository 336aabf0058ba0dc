/*
 * The presenter opens the camera or gallery with a request code and uploads an avatar from a path.
 * The view learns success and the avatar URL through onAvatarUpdated.
 */
package com.prilelor.ui.contract

import android.app.Activity

import com.prilelor.model.base.BaseContract

interface UserDetailsCantract {
    interface View : BaseContract.BaseView {

        /**
         * avatarUrl is non-null even when status is false.
         */
        fun onAvatarUpdated(status: Boolean,avatarUrl:String)
    }
    interface Presenter : BaseContract.BasePresenter<UserDetailsCantract.View> {
        fun uploadAvatar(activity: Activity, path: String)
        fun openCamera(activity: Activity, mPhotoPath: String, requstCode: Int)
        fun openGallery(activity: Activity, requstCode: Int)
    }
}
