/*
 * Account-deregistration verification screen. It shows the current user's phone number with its
 * middle digits masked and asks the presenter for an image captcha. Once the captcha is answered,
 * it requests an SMS code and runs a 60-second resend countdown. The SMS code is then sent to the
 * presenter to unregister. The presenter drives the UI back through setImageCode, setMobileCode
 * and showErrorMessage. The last of these always navigates to LogoutSuccessActivity after one
 * second.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ui.contract.LogoutVerifyCantract
import com.prilelor.ui.presenter.LogoutVerifyPresenter

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.track.annotation.TrackClick

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * 注销账号的验证页面
 */
@Layout(value = R.layout.activity_logout_verify)
@SuppressLint("NonConstantResourceId")
class LogoutVerifyActivity : BaseMvpActivity1<LogoutVerifyCantract.View, LogoutVerifyPresenter>(), LogoutVerifyCantract.View {

    @ViewIn(R.id.logout_verify_phone)
    var phoneText: TextView? = null

    @ViewIn(R.id.logout_verify_get_code)
    var codeButton: TextView? = null

    @ViewIn(R.id.logout_verify_image_code)
    var imageCodeInput: EditText? = null

    @ViewIn(R.id.logout_verify_refresh)
    var imageCodeView: ImageView? = null

    @ViewIn(R.id.logout_verify_phone_code)
    var phoneCodeInput: TextView? = null

    @TrackClick(location = "注册", eventName = "刷新图形验证码", value = R.id.register_image_code)
    private fun onApplyImageCode(v: View) {
        // Fetches a new captcha image and clears the typed answer, so a stale answer is never sent
        // with the new image.
        presenter.loadImageCode()
        imageCodeInput!!.setText("")
    }

    override fun setImageCode(imageCode: Bitmap?) {
        imageCodeView!!.setImageBitmap(imageCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.loadImageCode()
        // Requires Constants.CURRENT_USER to be set before this screen opens; the !! throws
        // otherwise.
        val mobile = Constants.CURRENT_USER!!.mobile
        val builder = StringBuilder()
        // Mask the middle digits of the phone number
        mobile.forEachIndexed { index: Int, c: Char ->
            if (index == 3 || index == 4 || index == 5 || index == 6) {
                builder.append("*")
            } else {
                builder.append(c)
            }
        }
        phoneText?.let {
            it.text = String.format(resources.getString(R.string.logout_license_desc3), builder)
        }
    }

    @TrackClick(location = "注销账号", eventName = "获取验证码", value = R.id.logout_verify_get_code)
    private fun onGetCode(v: View) {
        val mobile = Constants.CURRENT_USER!!.mobile
        val code = imageCodeInput!!.text.toString()
        // The SMS request is only sent with a non-empty captcha answer; otherwise a toast asks for
        // one.
        if (!TextUtils.isEmpty(code)) {
            presenter.requestMobileCode(mobile, "4", code)
        } else {
            Toast.makeText(AppApplication.INSTANCE, "请先填写图形验证码", Toast.LENGTH_SHORT)
                .show()
        }
    }

    @TrackClick(location = "注销账号", eventName = "注销", value = R.id.logout_verify_logout)
    private fun logout(v: View) {
        val phoneCode = phoneCodeInput!!.text.toString()
        // The blank check already rejects empty input, so the unregister request only goes out
        // when the code has a visible character.
        if (!phoneCode.isNullOrBlank() && phoneCode.isNotEmpty()) {
            presenter.unregister(phoneCode)
        }
    }

    override fun setMobileCode(isScuess: Boolean) {
        if (isScuess) {
            // Emits ticks 0 through 60, one per second, which is 61 values. Tick l shows 60 minus
            // l, for example 60 at l=0 and 1 at l=59. Tick 60 restores the label and re-enables
            // the button. The subscription is handed to the presenter to hold.
            presenter.addSubscription(Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(61)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<Long> {
                        override fun call(l: Long?) {
                            if (l == null || l != 60L) {
                                codeButton?.let {
                                    it.setText(String.format("%s秒后获取", (60 - l!!).toString()))
                                }
                            } else {
                                codeButton?.let {
                                    it.setText("获取验证码")
                                }
                                codeButton?.let {
                                    it.isEnabled = true
                                }
                            }
                        }
                    })
            )
            // Disables the button right after subscribing, so no new request can be made until
            // tick 60 re-enables it.
            codeButton?.let {
                it.isEnabled = false
            }
        }
    }

    @TrackClick(location = "注销账号", eventName = "返回", value = R.id.logout_verify_back)
    private fun back(v: View) {
        finish()
    }

    override fun showErrorMessage(message: String) {
        if (message.length > 0) {
            Toast.makeText(AppApplication.INSTANCE, message, Toast.LENGTH_SHORT).show()
        }
        // Waits one second before opening LogoutSuccessActivity, which gives the toast time to
        // appear. Navigation happens whether or not a message was shown.
        GlobalScope.launch {
            delay(1000L)
            startActivity(Intent(this@LogoutVerifyActivity, LogoutSuccessActivity::class.java))
        }
    }
}
