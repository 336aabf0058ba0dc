/*
 * Settings screen that reads and writes switch states in Preferences, shows the combined cache
 * size and the app version, and drives logout and update checks through the presenter. Each click
 * handler reports its action to Tracker before doing its work. Switch handlers store the box's
 * current checked state under a fixed key, and refreshSettingViews reads those same keys back with
 * a default of true, so a key never written shows as on. Logout goes through a confirmation dialog
 * whose confirm button calls presenter.logout, and onLogoutResult then clears the session and
 * moves to the login screen.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ui.contract.UserSettingCantract
import com.prilelor.ui.presenter.UserSettingPresenter
import com.prilelor.ui.widget.NoDoubleOnclickLister
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.DataCacheManager
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.app.getAppVersionName
import com.prilelor.utils.formatFileSize
import com.prilelor.utils.getDimensionPixelSizeById
import kotlinx.android.synthetic.main.activity_user_setting.*
import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick

/*
@property 用户设置界面
*/
@Layout(R.layout.activity_user_setting)
@SuppressLint("NonConstantResourceId")
class UserSettingActivity : BaseMvpActivity1<UserSettingCantract.View, UserSettingPresenter>(),
        UserSettingCantract.View {

    /**
     * 点击事件 跳转到关于我们的界面
     * @param v view
     */
    @TrackClick(eventName = "跳转关于我们界面", value = R.id.mCopyrights, location = "设置界面")
    private fun clickCopyright(v: View) {
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "跳转关于我们界面")
        //跳转到关于我们的界面
        startActivity(Intent(this,AboutUsActivity::class.java))
    }

    @TrackClick(eventName = "个性化广告", value = R.id.mAdBox, location = "设置界面")
    private fun clickAD(v: View) {
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "个性化广告")
        //个性化广告的开关
        Preferences.instance.putBoolean2("ad_person", mAdBox?.isChecked)
    }

    @TrackClick(eventName = "消息推送开关", value = R.id.mNotiyBox, location = "设置界面")
    private fun clickNotification(v: View) {
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "消息推送开关")
        //消息推送开关
        Preferences.instance.putBoolean2("Jpush", mNotiyBox!!.isChecked)
    }

    @TrackClick(eventName = "wifi环境下自动下载安装包", value = R.id.mUpataBox, location = "设置界面")
    private fun clickUpdate(v: View) {
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "wifi环境下自动下载安装包")
        //wifi环境下自动下载安装包的开关
        Preferences.instance.putBoolean2("appUpdate_box", mUpataBox?.isChecked)
    }

    @TrackClick(eventName = "清除缓存", value = R.id.mCleanCache, location = "设置界面")
    private fun clickCleanCache(v: View) {
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "清除缓存")
        //清除缓存
        DataCacheManager.clearInternalCache(applicationContext)
        // Both internal and external caches are cleared because the label shows their sum, and the
        // refresh after this is what updates that label.
        DataCacheManager.clearExternalCache(applicationContext)
        //刷新设置界面
        refreshSettingViews()
    }

    @TrackClick(eventName = "检查更新操作", value = R.id.mCheckUpdate, location = "设置界面")
    private fun clickAppCheck(v: View) {
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "检查更新操作")
        presenter.checkUpdate(this)
    }

    @TrackClick(eventName = "注销账号", value = R.id.mAccountLogout, location = "设置界面")
    private fun logout(v: View) {
        // Without a signed-in user nothing happens, not even the tracking call, so no event is
        // recorded for that tap.
        if (Constants.CURRENT_USER == null) return
        //跳转到确认注销界面
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "注销账号")
        val intent = Intent(this,LogoutConfirmActivity::class.java)
        startActivity(intent)
    }

    @TrackClick(eventName = "弹出退出登录界面", value = R.id.mLogout, location = "设置界面")
    private fun clickLogout(v: View) {
        Logcat.d("clickLogout")
        Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "弹出退出登录界面")
        //弹出退出登录界面
        showLogoutDialog()
    }

    /**
     * 退出登录
     *
     * @param logout                       退出
     */
    override fun onLogoutResult(logout: Boolean) {
        // Login data and the in-memory user are both cleared, so later checks on
        // Constants.CURRENT_USER, such as the one in logout, see a signed-out state.
        Preferences.instance.clearLoginData()
        Constants.CURRENT_USER = null
        //跳转到登录界面
        Preferences.instance.putBoolean2("startMain", true)
        startActivity(Intent(this@UserSettingActivity, LoginActivity::class.java))
        finish()
    }

    fun showLogoutDialog() {
        val dialog = Dialog(this)
        val inflater = layoutInflater
        var window: Window? = null
        var layoutParams: WindowManager.LayoutParams? = null
        // Inflated with a null parent because the dialog window becomes its container through
        // setContentView.
        val view = inflater.inflate(R.layout.layout_logout_popupwindow, null)
        val confirm = view.findViewById<TextView>(R.id.confirm)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        confirm.setOnClickListener(object : NoDoubleOnclickLister() {
            override fun onNoDoubleClick(v: View) {
                Tracker.getInstance(applicationContext).trackMethodInvoke("设置界面", "退出登录")
                // The dialog is handed to the presenter rather than dismissed here, so closing it
                // after confirm is left to the presenter.
                presenter.logout(dialog)
            }
        })
        cancel.setOnClickListener(object : NoDoubleOnclickLister() {
            override fun onNoDoubleClick(v: View) {
                dialog.dismiss()
            }
        })
        window = dialog.window
        layoutParams = window?.attributes
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is the screen width minus the dp_48 dimension: a 1080 px screen with dp_48
        // resolving to 144 px gives a 936 px wide dialog, while the height wraps its content.
        layoutParams?.width = resources.displayMetrics.widthPixels - getDimensionPixelSizeById(R.dimen.dp_48)
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        // The window is read again and its gravity set to CENTER, which replaces the BOTTOM
        // gravity set above.
        window = dialog.window
        window?.setGravity(Gravity.CENTER)

        // Touches outside the dialog do not close it, so it is left through cancel, confirm via
        // the presenter, or the back key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    fun refreshSettingViews() {
        // Shows the sum of the internal and external cache sizes as one formatted string.
        mCleanCache?.text = formatFileSize(DataCacheManager.getInternalCacheSize(applicationContext) +
                DataCacheManager.getExternalCacheSize(applicationContext))
        mNotiyBox?.isChecked = Preferences.instance.getBoolean("Jpush", true)
        mUpataBox?.isChecked = Preferences.instance.getBoolean("appUpdate_box", true)
        mAdBox?.isChecked = Preferences.instance.getBoolean("ad_person", true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.activity_setting_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.activity_setting_title).text = getString(R.string.set_title)
        //刷新保存的所有设置开关（消息推送，wifi环境下自动下载安装包，个性化广告）
        refreshSettingViews()
        // The logout button is hidden when no user is signed in.
        mLogout?.visibility = if (Constants.CURRENT_USER != null)
            View.VISIBLE
        else
            View.GONE
        // The non-null assertion throws if the version view is missing from the layout.
        mAppVersion!!.text = getAppVersionName(applicationContext)
        // This listener opens the dialog directly, without the tracking call that clickLogout
        // makes.
        findViewById<Button>(R.id.mLogout).setOnClickListener {
            showLogoutDialog()
        }
    }
}
