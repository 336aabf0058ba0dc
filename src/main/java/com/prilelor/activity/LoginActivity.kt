/*
 * Signs a user in by phone number and password, stores the returned token and user id, then loads
 * the user profile before closing. clickLogin checks the phone format locally and sends a
 * LoginBean to userLogin. On code "1000" it writes both values to Preferences and calls
 * info.getUserInfo; the info callback then dismisses the progress dialog and finishes the
 * activity. The register and forgot-password taps both open RegistActivity, and the latter is
 * marked with an extra.
 */
package com.prilelor.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prilelor.R
import com.prilelor.dto.LoginBean
import com.prilelor.dto.UserBean
import com.prilelor.dto.UserLoginBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.showToast
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.base.utils.CommonUtil
import org.tormevel.track.annotation.TrackClick
import rx.Observable

/**
 * 登录页
 */

@Layout(R.layout.activity_login)
class LoginActivity : AppActivity() {

    /**
     * Finishing happens here rather than in the login callback, so the screen stays open until
     * UpdataUserInfo calls back; super.call runs first so its own handling of the bean is not
     * skipped.
     */
    private var info: UpdataUserInfo = object : UpdataUserInfo() {
        override fun call(bean: UserBean?) {
            super.call(bean)
            this@LoginActivity.dismissProgress()
            this@LoginActivity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.login_title)
        val textView = findViewById<View>(R.id.mLosePwd) as TextView?
        textView?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG

    }

    @TrackClick(eventName = "登录", location = "登录界面", value = R.id.mLogin)
    private fun clickLogin(view: View) {
        CommonUtil.hideSoftInput(view.context, findViewById<EditText>(R.id.mPhoneNum))
        val mobile = findViewById<EditText>(R.id.mPhoneNum)?.text.toString()
        val pwd = findViewById<EditText>(R.id.mPwd)?.text.toString()

        // Only the phone number is checked here; the password is sent as typed, even when empty.
        if (!PhoneUtil.isValidPhone(mobile)) {
            showToast(R.string.input_mobile_sure)
            return
        }

        val dto = LoginBean()
        dto.accountName = mobile
        dto.password = pwd


        (requestHttp(HttpApiService::class.java, "userLogin", arrayOf(LoginBean::class.java), arrayOf(dto)) as Observable<UserLoginBean>)
                .subscribe(object : HttpResultCall<HttpResult<*>>(this, mProgressDialog) {
                    override fun onCompleted(httpResult: HttpResult<*>?) {
                        // The server message is shown before the code check, so it appears for
                        // failed logins as well as successful ones.
                        showToast(httpResult?.message)
                        // The is-check smart-casts the result so token and userId can be read; a
                        // "1000" response of any other type does nothing further.
                        if ("1000" == httpResult?.code && null != httpResult && httpResult is UserLoginBean) {
                            val token = httpResult.token
                            val instance = Preferences.instance
                            // Token and user id are written before getUserInfo is called, so they
                            // are already in Preferences when it runs.
                            instance.putString(Preferences.PREFERENCES_KEY_TOKEN, token)
                            instance.putString(Preferences.PREFERENCES_KEY_LOGIN_USER, httpResult.userId)
                            info.getUserInfo(this@LoginActivity.applicationContext)
                        }
                    }
                })
    }

    @TrackClick(eventName = "注册", location = "登录界面", value = R.id.mRegister)
    private fun regist(view: View) {
        CommonUtil.hideSoftInput(view.context, findViewById<EditText>(R.id.mPhoneNum))
        startActivity(Intent(applicationContext, RegistActivity::class.java))
    }

    @TrackClick(eventName = "忘记密码", location = "登录界面", value = R.id.mLosePwd)
    private fun pwd(view: View) {
        CommonUtil.hideSoftInput(view.context, findViewById<EditText>(R.id.mPhoneNum))
        // Opens the same RegistActivity as regist, differing only by the extra type set to 1.
        startActivity(Intent(applicationContext, RegistActivity::class.java).putExtra("type",1))
    }
}
