package com.prilelor.ui.contract

import android.graphics.Bitmap

import com.prilelor.model.base.BaseContract

interface LogoutVerifyCantract {
    internal interface View : BaseContract.BaseView {
        fun setMobileCode(isScuess: Boolean)
        /**
         * imageCode may be null, so the View needs a state with no image.
         */
        fun setImageCode(imageCode: Bitmap?)
        fun showErrorMessage(message: String)
    }

    internal interface Presenter : BaseContract.BasePresenter<LogoutVerifyCantract.View>
}
