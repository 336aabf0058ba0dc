/*
 * Serves both phone sign-up and password reset on one layout, chosen by the "type" intent extra
 * that onCreate reads into mode (0 for sign-up, any other value for reset). Both flows share the
 * image-code refresh, the SMS-code request and the 60-second resend countdown; mode picks the SMS
 * code type, the labels and whether mLayout is shown. On submit, sign-up goes through
 * submitRegister and presenter.regist, while reset sends a UserResetBean to
 * presenter.resetPassword. A RegisterDto with code "1000" stores token and user id and starts
 * userInfoListener, which opens Main2Activity and closes the screen.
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
import com.prilelor.model.dto.UserResetBean
import com.prilelor.ui.contract.RegistCantract
import com.prilelor.ui.presenter.RegistPresenter
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.getColorById
import com.prilelor.utils.getStringFormatted
import com.prilelor.utils.showToast
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_regist_backup.*

import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

@Layout(R.layout.activity_regist_backup)
@SuppressLint("NonConstantResourceId")
class ResetPasswordActivity : BaseMvpActivity1<RegistCantract.View, RegistPresenter>(),
    RegistCantract.View {
    /**
     * Image code last read by getCode; set back to null whenever a new image is loaded so it
     * cannot pair with another picture.
     */
    private var imageCode: String? = null
    /**
     * Runs once the user fetch started in setRegisterInfo reports back; super goes first, then the
     * loading view is hidden, a success toast shows and Main2Activity replaces this screen.
     */
    private val userInfoListener = object : UpdataUserInfo() {
        override fun sendUserChangedBroadcast(bean: UserBean?) {
            super.sendUserChangedBroadcast(bean)
            hideLoading()
            showToast(R.string.regiter_sucess)
            startActivity(Intent(applicationContext,Main2Activity::class.java))
            finish()
        }
    }
    /**
     * 0 means sign-up and any other value means reset; it is set from the intent in onCreate
     * before any click handler reads it.
     */
    var mode  = 0

    @TrackClick(R.id.mSrueBtn)
    private fun clickRegist(v: View?) {

        // The reset branch does not go through submitRegister, so its fields are sent without the
        // 6-character password check.
        if (mode == 0){
            Tracker.getInstance(applicationContext).trackMethodInvoke("注册", "注册账号")
            submitRegister()
        }else{
            val phoneNumber = mPhoneNum!!.text.toString()
            val pass = mUserPwd!!.text.toString()
            val phoneCode = mPhoneCode!!.text.toString()
            val userRestBean = UserResetBean(phoneNumber,pass,phoneCode)
            presenter?.resetPassword(userRestBean)
            Tracker.getInstance(applicationContext).trackMethodInvoke("找回密码", "找回密码")
        }

    }


    @TrackClick(R.id.mGetCode, eventName = "获取手机验证码", location = "注册或者找回密码")
    private fun getCode(v: View) {
        // Characters at or below a space are trimmed, so a number with stray spaces or tabs at its
        // ends still passes checkPhone; a non-empty image code is required before any SMS request.
        val phoneNumber = mPhoneNum!!.text.toString().trim { it <= ' ' }
        if (!CommentUtils.checkPhone(phoneNumber)) {
            Toast.makeText(AppApplication.INSTANCE, "请输入正确手机号", Toast.LENGTH_SHORT).show()
            return
        }
        imageCode = mInputImageCode.text?.toString()
        if (!TextUtils.isEmpty(imageCode)) {
            // Sign-up asks for SMS code type "1" and reset for "3".
            val codeType = if (mode == 0) {
                "1"
            } else {
                "3"
            }
            presenter.requestUserCode(phoneNumber, codeType,imageCode!!)
        } else {
            Toast.makeText(AppApplication.INSTANCE, "请先填写图形验证码", Toast.LENGTH_SHORT).show()
        }
    }

    @TrackClick(R.id.mApplyImageCode, eventName = "刷新图形验证码", location = "注册")
    private fun onApplyImageCode(v: View) {
        // Loads a fresh image and clears both the input and imageCode, since a typed code only
        // fits the picture it was read from.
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


    /**
     * Finishes on success; on failure the screen stays open so the user can retry.
     */
    override fun showRegisterResult(isScuess: Boolean) {
        if (isScuess) {
            finish()
        }
    }

    override fun setRegisterInfo(t: RegisterDto?) {
        // Only a code of "1000" counts as success; the let block guards the stores, then the user
        // fetch starts, while any other code shows the server message if there is one.
        if ("1000" == t?.code) {
            t?.let {
                Preferences.getInstance().putString("token",it.token)
                Preferences.getInstance().putString("login_user",it.userId)
            }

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
            showToast(R.string.pass_length)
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
        mode = intent.getIntExtra("type",0)
        mAgreement?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        // Reset mode changes the title, the banner text and the password hint and hides mLayout;
        // in both modes the agreement checkbox gates the submit button.
        if (mode == 0) {
            setCustomTitle("注册")
            tv_alert?.text = "手机号注册"
            mUserPwd?.hint = "设置密码"
        } else {
            setCustomTitle("忘记密码")
            mUserPwd?.hint = "设置新密码"
            tv_alert?.text = "手机号找回密码"
            mLayout?.visibility = View.GONE
        }
        mAgreementBox?.setOnCheckedChangeListener { _, isChecked ->
            mSrueBtn?.isEnabled = isChecked
            mSrueBtn?.setBackgroundColor((if (isChecked) R.color.colorPrimary else R.color.color_text3).getColorById())
        }
        // The first image code is requested as the screen opens, for either mode.
        presenter.getImageCode()
    }

    override fun setMobileCode(isScuess: Boolean) {
        if (isScuess) {
            // Count down 60 seconds before another code can be requested
            presenter.addSubscription(
                Observable.interval(0, 1, TimeUnit.SECONDS).take(61).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Long> {
                    public override fun call(aLong: Long?) {
                        if ((aLong == null) || (aLong != 60.toLong())) mGetCode?.text = (60 - aLong!!).toString() + "秒后获取"  else {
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
