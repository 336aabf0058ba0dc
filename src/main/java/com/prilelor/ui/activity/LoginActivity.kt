/*
 * Phone-and-password login screen. doLogin checks the agreement box and the phone format, then
 * hands a LoginBean to the presenter, whose answer arrives in onLoginResult. Code 1000 stores the
 * session in Preferences and asks userInfoUpdater to fetch the profile, and that callback closes
 * the screen. Code 204 offers a retry that sets cancelUnReg. Any other code only toasts the server
 * message.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.LoginBean
import com.prilelor.model.dto.UserBean
import com.prilelor.model.dto.UserLoginBean
import com.prilelor.ui.contract.LogInCantract
import com.prilelor.ui.presenter.LogInPresenter
import com.prilelor.utils.ActivityUtils
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.getStringById
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.utils.CommonUtil
import org.tormevel.track.annotation.TrackClick

@SuppressLint("NonConstantResourceId")
@Layout(R.layout.activity_login)
class LoginActivity : BaseMvpActivity1<LogInCantract.View, LogInPresenter>(), LogInCantract.View {

    @TrackClick(eventName = "关闭", location = "登录界面", value = R.id.close)
    private fun close(v : View) {
        CommonUtil.hideKeyboard(v.context, findViewById<EditText>(R.id.mPhoneNum))
        finish()
    }

    @TrackClick(eventName = "忘记密码", location = "登录界面", value = R.id.mLosePwd)
    private fun pwd(v : View) {
        CommonUtil.hideKeyboard(v.context, findViewById<EditText>(R.id.mPhoneNum))
        startActivity(Intent(applicationContext, ResetPasswordActivity::class.java).putExtra("type", 1))
    }

    @TrackClick(eventName = "注册", location = "登录界面", value = R.id.mReg)
    private fun regist(v : View) {
        CommonUtil.hideKeyboard(v.context, findViewById<EditText>(R.id.mPhoneNum))
        startActivity(Intent(applicationContext, RegisterActivity::class.java))
    }

    @TrackClick(eventName = "注册", location = "登录界面", value = R.id.cb_item_text)
    private fun turn2License(v : View) {
        CommonUtil.hideKeyboard(v.context, findViewById<EditText>(R.id.mPhoneNum))
        startActivity(Intent(applicationContext, AgreementActivity::class.java))
    }

    // cancelUnReg == 1 asks the server to drop a pending account deregistration
    fun doLogin(v : View, cancelUnReg : Int) {

        // The keyboard is hidden first, so it is gone even when a check below returns early.
        CommonUtil.hideKeyboard(v.context, findViewById<EditText>(R.id.mPhoneNum))

        // A null checkbox does not equal false, so this check blocks only when the box exists and
        // is unchecked.
        if (loginCheckBox?.isChecked == false) {
            Toast.makeText(AppApplication.INSTANCE, R.string.login_agree_license, Toast.LENGTH_SHORT).show()
            return
        }

        val mobile = findViewById<EditText>(R.id.mPhoneNum)?.text.toString()
        val pwd = findViewById<EditText>(R.id.mPwd)?.text.toString()

        if (!CommentUtils.isMobile(mobile)) {
            Toast.makeText(AppApplication.INSTANCE, R.string.input_mobile_sure, Toast.LENGTH_SHORT).show()
            return
        }

        val loginBean = LoginBean()
        loginBean.accountName = mobile
        loginBean.password = pwd
        // Any other value, such as the -1 from clickLogin, leaves cancelUnReg at the LoginBean
        // default.
        if (cancelUnReg == 1) {
            loginBean.cancelUnReg = 1
        }
        presenter.login(loginBean)
    }

    @ViewIn(R.id.btn_login_login)
    var loginButton : Button? = null
    @ViewIn(R.id.login_checkbox)
    var loginCheckBox : CheckBox? = null

    @TrackClick(eventName = "登录", location = "登录界面", value = R.id.mLogin)
    fun clickLogin(v : View) {
        doLogin(v, -1)
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        setCustomTitle(getStringById(R.string.login_title))

        findViewById<TextView>(R.id.mLosePwd)?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG

        // LogoutSuccessActivity sets this extra when its countdown ends after deregistration.
        if (intent.getBooleanExtra("logout", false)) {
            ActivityUtils.finishOthers(this@LoginActivity)
        }

        loginCheckBox?.setOnCheckedChangeListener(CheckedDrawableListener.instance)
    }

    override fun onLoginResult(result : UserLoginBean?) {
        // Server codes are strings. A null result matches neither code, falls to the last branch
        // and shows nothing.
        if (result?.code == "1000") {
            val userLoginBean = result
            if (userLoginBean.message != null) {
                Toast.makeText(AppApplication.INSTANCE, userLoginBean.message, Toast.LENGTH_SHORT).show()
            }
            val token = userLoginBean.token
            with(Preferences.instance) {
                // The token and user id are the stored session. The screen closes in
                // userInfoUpdater once the profile arrives, not here.
                putString2("token", token)
                putString2("login_user", userLoginBean.userId)
            }
            userInfoUpdater.fetchUserInfo(applicationContext)
        } else if (result?.code == "204") {
            // account is under deregistration review: offer to log in again and cancel it
            val message = if (result?.message!!.contains("注销审核")) {
                String.format("%s，%s", result?.message, "是否放弃注销，继续登录？")
            } else {
                result?.message
            }
            // The positive button runs doLogin again with cancelUnReg 1 and passes loginButton
            // only as the view whose context hides the keyboard. The rerun reads both fields again
            // and checks the agreement box again. loginButton must have been bound by @ViewIn, or
            // the !! throws.
            AlertDialog.Builder(this@LoginActivity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.tip_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getStringById(R.string.sure)) { dialog, _ ->
                        doLogin(loginButton!!, 1)
                        dialog.dismiss()
                    }
                    .setNegativeButton(getStringById(R.string.cancel), DismissClickListener.instance)
                    .create().show()
        } else {
            // The screen stays open for another try.
            if (result?.message != null) {
                Toast.makeText(AppApplication.INSTANCE, result.message, Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * This subclass hooks the broadcast sent after the profile fetch and uses it to end the login
     * flow.
     */
    private val userInfoUpdater = object : UpdataUserInfo() {
        override fun sendUserChangedBroadcast(userInfo : UserBean?) {
            super.sendUserChangedBroadcast(userInfo)
            hideLoading()
            // startMain opens Main2Activity only once: the flag is cleared whether or not it was
            // set, and then the screen finishes.
            if (Preferences.instance.getBoolean("startMain", false)) {
                startActivity(Intent(applicationContext, Main2Activity::class.java))
            }
            Preferences.instance.putBoolean2("startMain", false)
            finish()
        }
    }
}
