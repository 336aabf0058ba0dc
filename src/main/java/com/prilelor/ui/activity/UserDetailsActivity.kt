/*
 * Shows the current user's account name, phone, nickname, sex and avatar from
 * Constants.CURRENT_USER, and lets the user replace the avatar with a camera photo or a gallery
 * image. Tapping the avatar row opens a bottom menu. The camera and gallery items either launch
 * the action through the presenter or first request the needed permission, and
 * onRequestPermissionsResult resumes the same action once it is granted. onActivityResult
 * compresses the image, shows it and asks the presenter to upload it; the presenter reports back
 * through onAvatarUpdated. iconPath is shared between these steps and is kept across activity
 * recreation.
 */
package com.prilelor.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ui.contract.UserDetailsCantract
import com.prilelor.ui.presenter.UserDetailsPresenter
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.ImageUtils
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getStringFormatted
import java.io.IOException
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu

@Layout(R.layout.activity_user_details)
class UserDetailsActivity : BaseMvpActivity1<UserDetailsCantract.View, UserDetailsPresenter>(),
    UserDetailsCantract.View {
    //用户名
    @ViewIn(R.id.user_name)
    private var userNameText: TextView? = null

    //手机号
    @ViewIn(R.id.user_phone)
    private var userPhoneText: TextView? = null

    //昵称
    @ViewIn(R.id.user_nickname)
    private var userNicknameText: TextView? = null

    //性别
    @ViewIn(R.id.user_sex)
    private var userSexText: TextView? = null

    //头像
    @ViewIn(R.id.user_icon_little)
    private var userIconView: ImageFilterView? = null

    /**
     * Path of the avatar image being handled. For the camera it is chosen before capture starts,
     * so the photo can be found again when the result arrives. After processing it is replaced by
     * the compressed file's path.
     */
    private var iconPath: String? = null

    /**
     * Held so every menu item's listener can dismiss the menu. It is assigned in clickUserIcon
     * before the menu is shown, so it is set by the time any listener runs.
     */
    private var popupMenu: BottomPopupMenu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the path saved in onSaveInstanceState; it is null on a first launch. Without
        // this, a camera result arriving after recreation would have no file path.
        iconPath = savedInstanceState?.getString(KEY_ICON_PATH)
        //返回键
        findViewById<ImageView>(R.id.activity_user_details_back).setOnClickListener {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreate, using the same KEY_ICON_PATH key.
        outState.putString(KEY_ICON_PATH, iconPath)
    }

    //更改昵称
    @TrackClick(eventName = "调整修改昵称界面", location = "我的详情页", value = R.id.modify_nickname_layout)
    private fun clickNickNameLayout(view: View) {
        // No result is expected here; the changed nickname appears through onResume calling
        // showUserInfo on return.
        startActivity(Intent(this, ChangeNickNameActivity::class.java))
    }

    //更改性别
    @TrackClick(eventName = "调整修性别界面", location = "我的详情页", value = R.id.modify_sex_layout)
    private fun clickSexLayout(view: View) {
        startActivity(Intent(this, ChangeSexActivity::class.java))
    }

    //弹出图片选择框
    @TrackClick(eventName = "弹出图片选择框", location = "我的详情页", value = R.id.user_icon_layout)
    private fun clickUserIcon(view: View) {
        // Three items: camera, gallery and cancel. Each one ends by dismissing the popup.
        val menus = arrayListOf(
            BottomPopupMenu.TagAndEvent("拍照", object : View.OnClickListener {

                override fun onClick(v: View?) {

                    Tracker.getInstance(this@UserDetailsActivity.applicationContext)
                        .trackMethodInvoke("我的详情页", "相机拍照")

                    //检查权限
                    if (ContextCompat.checkSelfPermission(
                            this@UserDetailsActivity, Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Permission is already held, so capture starts straight away.
                        openCamera()
                    } else {
                        // Request code 1110 routes the answer to the camera branch of
                        // onRequestPermissionsResult, which calls openCamera if the permission is
                        // granted.
                        ActivityCompat.requestPermissions(
                            this@UserDetailsActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            1110
                        )
                    }
                    // Dismissed whether capture started or a permission request was shown.
                    popupMenu!!.dismiss()
                }
            }), BottomPopupMenu.TagAndEvent(getStringFormatted(R.string.image_library),
                object : View.OnClickListener {

                    override fun onClick(v: View?) {

                        Tracker.getInstance(this@UserDetailsActivity.applicationContext)
                            .trackMethodInvoke("我的详情页", "从相册选取图片")

                        if (ContextCompat.checkSelfPermission(
                                this@UserDetailsActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            // Request code 1 routes the picked image to the gallery branch of
                            // onActivityResult.
                            presenter.openGallery(this@UserDetailsActivity, 1)
                        } else {
                            // Request code 1111 matches the gallery branch of
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(
                                this@UserDetailsActivity,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                1111
                            )
                        }
                        popupMenu!!.dismiss()
                    }
                }),
            BottomPopupMenu.TagAndEvent(
                getStringFormatted(R.string.cancel),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        popupMenu!!.dismiss()
                    }
                })
        )
        // The popup is built first, then configured and shown anchored to the bottom of rootView.
        popupMenu = BottomPopupMenu.showMenu(this, rootView, menus)
        popupMenu!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        popupMenu!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }


    private fun openCamera() {
        // externalCacheDir can be null when external storage is unavailable. In that case a toast
        // is shown and the camera is not launched.
        val cacheDir = applicationContext.externalCacheDir
        if (cacheDir == null) {
            Toast.makeText(AppApplication.INSTANCE, R.string.cun_error, Toast.LENGTH_SHORT).show()
        } else {
            // A timestamped name gives each capture its own file, for example
            // <cache>/img-<millis>.jpg.
            iconPath = cacheDir.absolutePath + "/img-" + System.currentTimeMillis() + ".jpg"
            // Request code 2 sends the capture result to the camera branch of onActivityResult.
            presenter.openCamera(this, iconPath!!, 2)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1110 -> {

                // Only one permission was requested, so only the first entry is checked. The
                // emptiness test covers an interrupted request that returns no results.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openCamera()
                } else {
                    Toast.makeText(
                        AppApplication.INSTANCE,
                        application.resources.getString(R.string.camera_di),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            1111 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.openGallery(this, 1)
                } else {
                    Toast.makeText(
                        AppApplication.INSTANCE,
                        "获取文件读写权限失败",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks or captures skip all processing and only reach super at the end.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    //相册
                    iconPath = presenter.getFilePath(applicationContext, data!!)
                    if (iconPath == null) {
                        Toast.makeText(AppApplication.INSTANCE, R.string.shang_failte, Toast.LENGTH_SHORT).show()
                        super.onActivityResult(requestCode, resultCode, data)
                        return
                    }
                    //图片太大需要进行压缩
                    val bitmap = ImageUtils.decodeSampledBitmap(iconPath!!)
                    //压缩完成保存修改
                    iconPath = ImageUtils.saveBitmapToDir(bitmap, iconPath!!, filesDir)
                }
                2 -> {
                    try {
                        // Reads the capture at the path set in openCamera. If an IOException is
                        // thrown before the reassignment, iconPath keeps the original capture path
                        // and the upload still uses it.
                        val bitmap = ImageUtils.decodeSampledBitmap(iconPath!!)
                        iconPath = ImageUtils.saveBitmap(bitmap, iconPath!!)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // A display failure is only logged, so the upload below still runs.
            try {
                //显示照片
                ImageLoader.with(this).loadUrl(iconPath!!, userIconView!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //上传图片到服务器
            presenter.uploadAvatar(this, iconPath!!)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Writes the returned url onto the shared user and persists it, so other screens reading
     * CURRENT_USER or the stored user see the new avatar.
     */
    override fun onAvatarUpdated(result: Boolean, url: String) {
        //更新当前用户头像的信息
        Constants.CURRENT_USER?.portrait = url
        Preferences.getInstance().saveUser(Constants.CURRENT_USER)
        //显示更新后的头像
        try {
            ImageLoader.with(this)
                .error(R.drawable.icon_user_def)
                .placeholder(R.drawable.icon_user_def)
                .loadUrl(
                    if (TextUtils.isEmpty(Constants.CURRENT_USER?.portrait)) {
                        null
                    } else {
                        Constants.CURRENT_USER?.portrait
                    }, userIconView
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every return to this screen, including from the nickname and sex screens, so their
     * changes appear here.
     */
    override fun onResume() {
        super.onResume()
        //显示用户信息
        showUserInfo()
    }

    fun showUserInfo() {
        try {
            ImageLoader.with(this)
                .error(R.drawable.icon_user_def)
                .placeholder(R.drawable.icon_user_def)
                .loadUrl(
                    if (Constants.CURRENT_USER!!.portrait == "") {
                        null
                    } else {
                        Constants.CURRENT_USER!!.portrait
                    }, userIconView
                )

        } catch (e: java.lang.Exception) {
            e.printStackTrace();
        }
        //用户名
        userNameText!!.text = Constants.CURRENT_USER?.accountName
        //手机号
        userPhoneText!!.text = Constants.CURRENT_USER?.mobile
        //昵称
        userNicknameText!!.text = Constants.CURRENT_USER?.nickName
        //用户性别
        if (Constants.CURRENT_USER != null && Constants.CURRENT_USER!!.sex == 1) {
            userSexText!!.text = "男"
        } else {
            userSexText!!.text = "女"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Persists the shared user when the screen is destroyed, storing any changes made to
        // CURRENT_USER.
        Preferences.getInstance().saveUser(Constants.CURRENT_USER)
    }

    companion object {
        /**
         * Bundle key used by both onSaveInstanceState and onCreate for iconPath.
         */
        private const val KEY_ICON_PATH = "icon_path"
    }
}
