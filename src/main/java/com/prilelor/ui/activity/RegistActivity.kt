/*
 * Drives one screen that either registers a new account by phone or resets a forgotten password,
 * chosen by the "type" intent extra. onCreate sets the labels and ties the confirm button to the
 * agreement checkbox. Clicks read the phone, password and code fields and pass beans to the
 * presenter, which answers through the contract's view methods. A successful SMS request starts a
 * 60-second countdown on the code button. A successful registration stores the token and user id
 * and fetches user info, and that fetch's broadcast callback opens the main screen and closes this
 * one.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.RegistBean
import com.prilelor.model.dto.RegisterDto
import com.prilelor.model.dto.UserBean
import com.prilelor.model.dto.UserResetBean
import com.prilelor.ui.contract.RegistCantract
import com.prilelor.ui.presenter.RegistPresenter
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.color
import com.prilelor.utils.toast
import com.prilelor.utils.getStringFormatted
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_regist.*
import org.tormevel.base.annotation.Layout
import org.tormevel.track.annotation.TrackClick
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@Layout(R.layout.activity_regist)
class RegistActivity : BaseMvpActivity1<RegistCantract.View, RegistPresenter>(), RegistCantract.View {

    // 0 为注册，其他为找回密码
    var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 0, so the screen registers unless a caller passes a non-zero
        // type.
        type = intent.getIntExtra("type", 0)
        mAgreement?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        //注册
        if (type == 0) {
            setCustomTitle("注册")
            tv_alert?.text = "手机号注册"
            mUserPwd?.hint = "设置密码"
        } else {
            setCustomTitle("忘记密码")
            mUserPwd?.hint = "设置新密码"
            tv_alert?.text = "手机号找回密码"
            mLayout?.visibility = View.GONE
        }
        // The confirm button is enabled and coloured only while the box is checked; until the box
        // is first toggled, the button keeps whatever state the layout gives it.
        mAgreementBox?.setOnCheckedChangeListener { _, isChecked ->
            mSrueBtn?.run {
                isEnabled = isChecked
            }
            mSrueBtn?.run { setBackgroundColor(color(if (isChecked) R.color.colorPrimary else R.color.color_text3)) }
        }
    }

    @TrackClick(value = R.id.mGetCode, eventName = "获取手机验证码", location = "注册或者找回密码")
    private fun getCode(v: View) {
        //手机号码
        val phoneNum = mPhoneNum.text.toString().trim()
        // An invalid number stops here with a toast, so no code request reaches the presenter.
        val temp = CommentUtils.isMobile(phoneNum)
        if (!temp) {
            Toast.makeText(AppApplication.INSTANCE, "请输入正确手机号", Toast.LENGTH_SHORT).show()
            return
        }
        //验证码 (this screen has no image code field, so none is sent)
        presenter.requestUserCode(phoneNum, if (type == 0) "1" else "3", "")
    }


    /**
     * @param ifRegister 为 true 时关闭当前界面
     */
    override fun showRegisterResult(ifRegister: Boolean) {
        if (ifRegister) {
            finish()
        }
    }

    @TrackClick(value = R.id.mSrueBtn)
    private fun clickRegist(v: View) {
        // Only registration goes through submitRegister's six-character password check; the reset
        // branch sends the untrimmed fields straight to resetPassword.
        if (type == 0) {
            submitRegister()
        } else {
            val phoneNum = mPhoneNum.text.toString()
            val psw = mUserPwd.text.toString()
            val code = mPhoneCode.text.toString()
            val userResetBean = UserResetBean(phoneNum, psw, code)
            presenter?.resetPassword(userResetBean)
        }

    }

    @TrackClick(value = R.id.agreement_text, eventName = "调整阅读协议界面", location = "注册")
    private fun onSeeAgreement(v: View) {
        startActivity(Intent(this, AgreementActivity::class.java).putExtra("type", 1)
                .putExtra("title", R.string.agreement_title.getStringFormatted()))
    }

    /**
     * 点击注册
     */
    fun submitRegister() {
        // For example, "12345" is rejected with the pass_length toast, while "123456" goes on to
        // the presenter.
        if (mUserPwd.text.length < 6) {
            R.string.pass_length.toast()
            return
        }
        val phoneNum = this.mPhoneNum?.text.toString()
        val psw = mUserPwd.text.toString()
        val code = mPhoneCode.text.toString()
        val userRegisterBean = RegistBean(phoneNum, psw, code)
        presenter.regist(userRegisterBean)
    }


    /**
     * This screen has no image code view.
     */
    override fun setImageCode(imageCode: Bitmap?) {
    }

    override fun setMobileCode(isScuess: Boolean) {
        if (isScuess) {
            //执行计时
            presenter.run {
                // interval emits 0, 1, 2… every second and take(61) stops after 60. Tick 0 shows
                // "60秒后获取", tick 59 shows "1秒后获取", and tick 60 restores the label, the background
                // and the enabled state. The subscription is handed to the presenter's
                // addSubscription.
                addSubscription(Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(60 + 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (it == 60L) {
                                mGetCode?.text = "获取验证码"
                                mGetCode?.isEnabled = true
                                mGetCode?.setBackgroundResource(R.drawable.shape_angle_rectangle_solid)
                            } else {
                                mGetCode?.text = (60 - it).toString() + "秒后获取"
                            }
                        })
            }
            // The button stays disabled for the whole countdown, so repeated taps cannot request
            // another code before tick 60.
            mGetCode?.isEnabled = false
            mGetCode?.setBackgroundResource(R.drawable.shape_angle_rectangle)
        }
    }

    override fun setRegisterInfo(dto: RegisterDto?) {
        // Only a code of "1000" counts as success. Otherwise the server message is toasted if
        // present, and a null dto does nothing.
        if ("1000" == dto?.code) {
            if (dto is RegisterDto) {
                Preferences.getInstance().putString("token", dto.token)
                Preferences.getInstance().putString("login_user", dto.userId)
                userInfoUpdater.fetchUserInfo(applicationContext)
            }
        } else {
            dto?.message?.let {
                Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Registration finishes here: once the base class sends the user-changed broadcast, this
     * override hides loading, shows the success toast, opens Main2Activity and closes this screen.
     */
    var userInfoUpdater = object : UpdataUserInfo() {
        override fun sendUserChangedBroadcast(bean: UserBean?) {
            super.sendUserChangedBroadcast(bean)
            hideLoading()
            R.string.regiter_sucess.toast()
            startActivity(Intent(applicationContext, Main2Activity::class.java))
            finish()
        }
    }

}
