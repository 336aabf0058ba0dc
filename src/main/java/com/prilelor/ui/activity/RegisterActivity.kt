/*
 * Drives a phone-number sign-up screen: the user refreshes and types an image code, asks for an
 * SMS code, then submits phone, password and SMS code through RegistPresenter. The presenter
 * answers through the RegistCantract.View callbacks, which draw the image code, start the resend
 * countdown or hand back a RegisterDto. On success the token and user id go into Preferences and
 * userInfoListener fetches the user, whose broadcast hook opens Main2Activity and closes this
 * screen. The submit button can only be pressed while the agreement box is checked.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.RegistBean
import com.prilelor.model.dto.RegisterDto
import com.prilelor.model.dto.UserBean
import com.prilelor.ui.contract.RegistCantract
import com.prilelor.ui.presenter.RegistPresenter
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.getColorById
import com.prilelor.utils.getStringFormatted
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_register.*

import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

@Layout(R.layout.activity_register)
@SuppressLint("NonConstantResourceId")
class RegisterActivity : BaseMvpActivity1<RegistCantract.View, RegistPresenter>(),
    RegistCantract.View {

    /**
     * Image code last read by getCode; reset to null whenever a new image is requested, so it
     * never pairs with a different picture.
     */
    private var imageCode: String? = null

    /**
     * Last step of a successful sign-up, reached through fetchUserInfo in setRegisterInfo; super
     * runs first so the base handling is done before this screen is swapped for Main2Activity.
     */
    private val userInfoListener = object : UpdataUserInfo() {
        override fun sendUserChangedBroadcast(bean: UserBean?) {
            super.sendUserChangedBroadcast(bean)
            hideLoading()
            Toast.makeText(AppApplication.INSTANCE, R.string.regiter_sucess.getStringFormatted(), Toast.LENGTH_SHORT).show()
            startActivity(Intent(applicationContext,Main2Activity::class.java))
            finish()
        }
    }

    @TrackClick(R.id.mLogin, eventName = "获取手机验证码", location = "注册或者找回密码")
    private fun back(v: View?) {
        finish()
    }

    @TrackClick(R.id.mSrueBtn)
    private fun clickRegist(v: View?) {
        Tracker.getInstance(applicationContext).trackMethodInvoke("注册", "注册账号")
        submitRegister()
    }


    @TrackClick(R.id.mGetCode, eventName = "获取手机验证码", location = "注册或者找回密码")
    private fun getCode(v: View) {
        // Characters at or below a space are trimmed, so a number with stray spaces or tabs at its
        // ends still passes checkPhone; the image code must also be filled in before the presenter
        // is asked for an SMS code of type "1".
        val phoneNumber = mPhoneNum!!.text.toString().trim { it <= ' ' }
        if (!CommentUtils.checkPhone(phoneNumber)) {
            Toast.makeText(AppApplication.INSTANCE, "请输入正确手机号", Toast.LENGTH_SHORT).show()
            return
        }
        imageCode = mInputImageCode.text?.toString()
        if (!TextUtils.isEmpty(imageCode)) {
            presenter.requestUserCode(phoneNumber, "1",imageCode!!)
        } else {
            Toast.makeText(AppApplication.INSTANCE, "请先填写图形验证码", Toast.LENGTH_SHORT).show()
        }
    }

    @TrackClick(R.id.mApplyImageCode, eventName = "刷新图形验证码", location = "注册")
    private fun onApplyImageCode(v: View) {
        // Loads a fresh image and empties both the input and imageCode, since any typed code
        // belonged to the previous picture.
        presenter.getImageCode()
        mInputImageCode.setText("")
        imageCode = null
    }

    @TrackClick(R.id.tv_agreement, eventName = "调整阅读协议界面", location = "注册")
    private fun onSeeAgreement(v: View) {
        startActivity(
            Intent(this, AgreementActivity::class.java)
                .putExtra("type", 1).putExtra("title", R.string.agreement_title.getStringFormatted())
        )
    }


    override fun showRegisterResult(isScuess: Boolean) {
        if (isScuess) {
            finish()
        }
    }

    override fun setRegisterInfo(t: RegisterDto?) {
        // Only a code of "1000" counts as success, storing token and user id before the user
        // fetch; any other code shows the server message if there is one.
        if ("1000" == t?.code) {
            Preferences.getInstance().putString("token",t?.token)
            Preferences.getInstance().putString("login_user",t?.userId)
            userInfoListener.fetchUserInfo(applicationContext)
        } else {
            t?.message?.let {Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()}
        }
    }

    fun submitRegister() {

        // Passwords shorter than 6 characters stop here with a toast, so a 5-character entry never
        // reaches presenter.regist.
        val pwdLenght = mUserPwd?.text?.length!!
        if (pwdLenght  < 6){
            Toast.makeText(AppApplication.INSTANCE, R.string.pass_length.getStringFormatted(), Toast.LENGTH_SHORT).show()
            return
        }
        val phoneNumber = mPhoneNum?.text.toString()
        val psd = mUserPwd?.text.toString()
        val phoneCode = mPhoneCode.text.toString()
        val registBean = RegistBean(phoneNumber, psd, phoneCode)
        presenter.regist(registBean)
    }

    override fun setImageCode(imageCode: Bitmap?) {
        mApplyImageCode?.setImageBitmap(imageCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAgreement?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        // The submit button's enabled state and colour follow the agreement checkbox, and the
        // first image code is requested as the screen opens.
        mAgreementBox?.setOnCheckedChangeListener { _, isChecked ->
            mSrueBtn?.isEnabled = isChecked
            mSrueBtn?.setBackgroundColor((if (isChecked) R.color.colorPrimary else R.color.color_text3).getColorById())
        }
        presenter.getImageCode()
    }

    override fun setMobileCode(isScuess: Boolean) {
        if (isScuess) {
            // Count down 60 seconds before another code can be requested
            presenter.addSubscription(
                Observable.interval(0, 1, TimeUnit.SECONDS).take(61).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Long> {
                    public override fun call(aLong: Long?) {
                        if ((aLong == null) || (aLong != 60.toLong())) mGetCode?.text = String.format("%s秒后获取", (60 - aLong!!).toString())  else {
                            mGetCode?.text = "获取验证码"
                            mGetCode?.isEnabled = true
                            mGetCode?.setBackgroundResource(R.drawable.shape_angle_rectangle_solid)
                        }
                    }
                })
            )
            // The button stays disabled, with the outline background, until the countdown reaches
            // 60.
            mGetCode?.isEnabled = false
            mGetCode?.setBackgroundResource(R.drawable.shape_angle_rectangle)
        }
    }

}
