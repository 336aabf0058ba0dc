/*
 * Runs one screen for two flows picked by the "type" extra: 0 registers a new account by phone
 * number, and any other value resets a forgotten password. onCreate sets the title, hints and
 * agreement visibility for the flow. getCode asks the server for an SMS code and starts a
 * 60-second countdown whose subscription is kept in mTimerSub until onDestroy. The submit click
 * goes to httpRegist or resetPwd. A successful registration saves the token and user id, then the
 * info callback opens Main2Activity.
 */
package com.prilelor.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.prilelor.R
import com.prilelor.dto.RegistBean
import com.prilelor.dto.RegisterDto
import com.prilelor.dto.UserBean
import com.prilelor.dto.UserRegistBean
import com.prilelor.dto.UserResetBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.colorOf
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.showToast
import com.prilelor.utils.stringOf
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.TrackApplication
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 手机号注册、找回密码
 */
@Layout(R.layout.activity_regist)
class RegistActivity : AppActivity() {
    /**
     * Submit button shared by both flows; ticking the agreement box enables it and gives it the
     * primary colour, unticking disables it and greys it.
     */
    @ViewIn(R.id.btn_regist)
    var mSrueBtn: TextView? = null
    /**
     * 0 means registration and any other value means password reset; it also picks the SMS purpose
     * sent in getCode.
     */
    private var type: Int = 0
    /**
     * Countdown for the code button; it is held here so onDestroy can stop the ticks from updating
     * views after the screen is gone.
     */
    private var mTimerSub: Subscription? = null
    @ViewIn(R.id.agreement_layout)
    var mLayout: View? = null
    @ViewIn(R.id.tv_alert)
    var tv_alert: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without the extra falls back to 0, so it opens the registration flow.
        type = intent.getIntExtra("type", 0);
        val paint = mAgreement!!.paint
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
        if (type == 0) {
            setCustomTitle("注册")
            tv_alert!!.text = "手机号注册"
            mUserPwd!!.setHint("设置密码")
        } else {
            setCustomTitle("忘记密码")
            mUserPwd!!.setHint("设置新密码")
            tv_alert!!.text = "手机号找回密码"
            // The reset flow hides the agreement row, so its checkbox cannot change the submit
            // button there.
            mLayout!!.visibility = View.GONE

        }
        mAgreementBox!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                mSrueBtn!!.isEnabled = isChecked
                mSrueBtn!!.setBackgroundColor(colorOf(if (isChecked) R.color.colorPrimary else R.color.color_text3))
            }
        });

    }

    override fun onDestroy() {
        // Null when no code was ever requested, hence the safe call.
        mTimerSub?.unsubscribe()
        super.onDestroy()
    }

    @ViewIn(R.id.phone_num)
    private var mPhoneNum: EditText? = null
    @ViewIn(R.id.pwd)
    private var mUserPwd: EditText? = null
    @ViewIn(R.id.phone_code)
    private var mPhoneCode: EditText? = null
    @ViewIn(R.id.get_code)
    private var mGetCode: TextView? = null
    @ViewIn(R.id.agreement_text)
    var mAgreement: TextView? = null

    @ViewIn(R.id.cb_agreement)
    var mAgreementBox: CheckBox? = null

    @TrackClick(eventName = "调整阅读协议界面", location = "注册", value = R.id.agreement_text)
    private fun onSeeAgreement(view: View) {
        startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", 1).putExtra("title", R.string.agreement_title.stringOf()))
    }

    @TrackClick(eventName = "获取手机验证码", location = "注册或者找回密码", value = R.id.get_code)
    private fun getCode(view: View) {
        // The number is checked locally with PhoneUtil, so a bad number shows a toast and makes no
        // request.
        val userName = mPhoneNum!!.text.toString().trim()
        if (!PhoneUtil.isValid(userName)) {
            showToast("请输入正确手机号")
        } else {
            (requestHttp(HttpApiService::class.java, "getUserCode", arrayOf<Class<*>>(String::class.java, String::class.java), mPhoneNum!!.text.toString(), if (type == 0) "1" else "3") as Observable<UserRegistBean>).subscribe(object : HttpResultCall<UserRegistBean>(applicationContext, getMProgressDialog()) {
                // The server message is shown on every reply; only code "1000" counts as success.
                // If the reply carries an authCode, it is filled into the code field.
                override fun onCompleted(t: UserRegistBean?) {
                    showToast(t?.message)
                    if ("1000" == t?.code && t is UserRegistBean) {
                        if (!TextUtils.isEmpty(t.authCode)) {
                            mPhoneCode!!.setText(t.authCode)
                        }
                        // interval(0, 1s).take(61) emits 0 to 60, the first one at once. Tick n
                        // shows 60 − n, so the label counts from 60 down to 1. Tick 60 restores
                        // the text, the solid background and the enabled state.
                        mTimerSub = Observable.interval(0, 1, TimeUnit.SECONDS)
                                .take(61)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { aLong ->
                                    if (aLong != null && aLong == 60L) {
                                        mGetCode!!.text = "获取验证码"
                                        mGetCode!!.isEnabled = true
                                        mGetCode!!.setBackgroundResource(R.drawable.shape_angle_rectangle_solid)
                                    } else {
                                        mGetCode!!.text = "${60 - aLong!!}秒后获取"
                                    }
                                }
                        // The button is disabled right after subscribing, so the user cannot
                        // request another code during the countdown.
                        mGetCode!!.isEnabled = false
                        mGetCode!!.setBackgroundResource(R.drawable.shape_angle_rectangle)
                    }
                }
            })
        }
    }


    @TrackClick(R.id.btn_regist)
    private fun clickRegist(v: View) {
        // Both flows use one button, and each flow records its own tracking event.
        if(type == 0){
            //注册账号
            Tracker.getInstance(applicationContext).trackMethodInvoke("注册","注册账号");
            httpRegist();
        }else{
            resetPwd()
            Tracker.getInstance(applicationContext).trackMethodInvoke("找回密码","找回密码");
        }

    }

    /**
     * Sends the phone number, the new password and the code with no local checks. On code "1000"
     * the screen closes; otherwise it stays open with the server message shown.
     */
    private fun resetPwd() {
        val userName = mPhoneNum!!.text.toString()
        val passWord = mUserPwd!!.text.toString()
        val codes = mPhoneCode!!.text.toString()
        (requestHttp(HttpApiService::class.java, "userResetPwd", arrayOf<Class<*>>(UserResetBean::class.java), UserResetBean(userName, passWord, codes)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, getMProgressDialog()) {
            override fun onCompleted(t:  HttpResult<*>?) {
              showToast(t?.message)
                dismissProgress()
                if("1000" == t?.code){
                    finish()
                }
            }

        })

    }

    private fun httpRegist() {
        // Only the password length is checked here. Fewer than 6 characters shows pass_length and
        // sends nothing.
        if (mUserPwd!!.text.length < 6) {
            showToast(R.string.pass_length)
        } else {
            val username = mPhoneNum!!.text.toString()
            val passWord = mUserPwd!!.text.toString()
            val codes = mPhoneCode!!.text.toString()
            val bean = RegistBean(username, passWord, codes);
            // Device identifiers from TrackApplication go in as request headers. The `!!` throws
            // if the track header bean has not been set.
            val header = ArrayMap<String, Any?>()
            header["udid"] = TrackApplication.TRACK_REPORT_HEADER_BEAN!!.udid
            header["uuid"] = TrackApplication.TRACK_REPORT_HEADER_BEAN!!.uuid
            header["appkey"] = TrackApplication.INSTANCE.appKey()
            header["osName"] = TrackApplication.TRACK_REPORT_HEADER_BEAN!!.osName
            (requestHttp(HttpApiService::class.java, "userRegist",
                    arrayOf<Class<*>>(ArrayMap::class.java, RegistBean::class.java), header, bean) as Observable<RegisterDto>).subscribe(object : HttpResultCall<RegisterDto>(applicationContext, getMProgressDialog()) {
                override fun onCompleted(t: RegisterDto?) {
                    dismissProgress()
                    if ("1000" == t?.code && t is RegisterDto) {
                        // The token and user id are saved before the user-info fetch, and that
                        // fetch leads on to the info callback.
                        Preferences.getInstance().put(Preferences.PREFERENCES_KEY_TOKEN, t.token)
                        Preferences.getInstance().put(Preferences.PREFERENCES_KEY_LOGIN_USER, t.userId)
                        info.getUserInfo(applicationContext);
                    } else{
                        showToast(t?.message)
                    }

                }
            })
        }
    }


    /**
     * Called when the user info arrives, after the base class has handled the bean. It clears the
     * progress dialog, confirms registration and opens Main2Activity. Finishing means Back does
     * not return to this form.
     */
    private var info = object : UpdataUserInfo() {
        override fun call(bean: UserBean?) {
            super.call(bean)
            dismissProgress()
            showToast(R.string.regiter_sucess)
            startActivity(Intent(applicationContext, Main2Activity::class.java))
            finish()
        }

    };
}
