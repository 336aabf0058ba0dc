/*
 * Declares sign-up and password reset: the presenter loads an image code, requests a mobile code
 * with a check code, then registers or resets the password. The view gets the image as a nullable
 * Bitmap and success flags for the mobile code and registration. Registration info arrives
 * separately through setRegisterInfo as a nullable RegisterDto.
 */
package com.prilelor.ui.contract

import android.graphics.Bitmap

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.RegistBean
import com.prilelor.model.dto.RegisterDto
import com.prilelor.model.dto.UserResetBean

interface RegistCantract {
    interface View : BaseContract.BaseView {
        fun setRegisterInfo(t: RegisterDto?)
        fun setMobileCode(isScuess: Boolean)
        fun setImageCode(imageCode: Bitmap?)
        fun showRegisterResult(isScuess: Boolean)
    }

    interface Presenter : BaseContract.BasePresenter<RegistCantract.View> {
        fun requestUserCode(mobile: String, type: String, checkCode: String)
        fun regist(bean: RegistBean)
        fun resetPassword(bean: UserResetBean)
        fun getImageCode()
    }
}
