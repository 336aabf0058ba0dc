/*
 * Declares account removal behind verification: the presenter loads an image code, requests a
 * mobile code with the typed check code, then unregisters with the received auth code. The view
 * gets the image as a nullable Bitmap, a success flag for the mobile code, and error text.
 */
package com.prilelor.ui.contract

import android.graphics.Bitmap

import com.prilelor.model.base.BaseContract

interface LogoutVerifyCantract {
    interface View : BaseContract.BaseView {
        fun setMobileCode(isScuess: Boolean)
        fun setImageCode(imageCode: Bitmap?)
        fun showErrorMessage(message: String)
    }

    interface Presenter : BaseContract.BasePresenter<LogoutVerifyCantract.View> {
        fun loadImageCode()
        fun requestMobileCode(mobile: String, type: String, checkCode: String)
        fun unregister(authCode: String)
    }
}
