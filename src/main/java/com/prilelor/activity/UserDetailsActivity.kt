/*
 * Shows the signed-in user's portrait, account name, mobile, nickname and sex from
 * Constants.CURRENT_USER, and lets the user replace the portrait with a camera shot or a gallery
 * image. Tapping the portrait row opens a bottom menu. Each choice checks a runtime permission and
 * asks for it if needed, and onRequestPermissionsResult resumes the same action once it is
 * granted. onActivityResult turns the picked or captured image into a file path in mPhotoPath,
 * compresses it, previews it and uploads it, and a successful reply writes the new portrait into
 * the shared user object. mPhotoPath survives recreation through the saved state, and the user is
 * saved again in onDestroy.
 */
package com.prilelor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.ChangeIconBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.ImageUtils
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.resString
import com.prilelor.utils.showToast

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu

import rx.Observable

@Layout(R.layout.activity_user_details)
class UserDetailsActivity : AppActivity() {

    /**
     * Path of the image being handled. It is set before the camera starts so the capture has a
     * target file, then replaced by the gallery path or by the compressed file's path from
     * ImageUtils.compress.
     */
    private var mPhotoPath: String? = null

    /**
     * Kept in a field so each menu item's listener can dismiss the menu after acting; it is
     * rebuilt on every tap of the portrait row.
     */
    private var picMenu: BottomPopupMenu? = null

    @ViewIn(R.id.user_icon_little)
    private var mUserIconLittle: ImageView? = null

    @ViewIn(R.id.user_name)
    private var mUserName: TextView? = null

    @ViewIn(R.id.user_phone)
    private var mUserPhone: TextView? = null

    @ViewIn(R.id.user_nickname)
    private var mUserNickName: TextView? = null

    @ViewIn(R.id.user_sex)
    private var mUserSex: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores a pending capture path, because the activity can be recreated while the camera
        // app is in front; null on first creation.
        mPhotoPath = savedInstanceState?.getString(KEY_PHOTO_PATH)
        setCustomTitle(TITLE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PHOTO_PATH, mPhotoPath)
    }

    override fun onResume() {
        super.onResume()

        // The labels are read again on every resume, so they show current values after the
        // nickname or sex screens launched below close.
        setUserTxt()
    }

    private fun setUserTxt() {
        // An empty portrait string is passed to the loader as null; the default user icon serves
        // as both placeholder and error image.
        ImageLoader.with(this).placeholder(R.mipmap.icon_user_def)
                .error(R.mipmap.icon_user_def)
                .load(if ("" == Constants.CURRENT_USER!!.portrait) null else Constants.CURRENT_USER!!.portrait, mUserIconLittle)
        mUserName!!.text = Constants.CURRENT_USER?.accountName
        mUserPhone!!.text = Constants.CURRENT_USER?.mobile
        mUserNickName!!.text = Constants.CURRENT_USER?.nickName
        // Only a sex value of 1 picks the first label; any other value, including a null user,
        // picks the second.
        if (1 == Constants.CURRENT_USER?.sex) {
            mUserSex!!.text = "男"
        } else {
            mUserSex!!.text = "女"
        }
    }

    /**
     * Builds three menu items in order: camera, gallery, cancel. Camera and gallery each log a
     * tracker event, then act at once if the permission is held or request it with code 1110 or
     * 1111, which onRequestPermissionsResult matches. The menu is dismissed in every branch.
     */
    @TrackClick(eventName = "弹出图片选择框", location = "我的详情页", value = R.id.user_icon_little_layout)
    private fun clickUserIcon(view: View) {
        val list = arrayListOf(
                BottomPopupMenu.TagAndEvent("拍照",
                        View.OnClickListener {
                            Tracker.getInstance(applicationContext).trackMethodInvoke("我的详情页", "相机拍照")
                            if (ContextCompat.checkSelfPermission(this@UserDetailsActivity, Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                openCamera()
                            } else {
                                ActivityCompat.requestPermissions(this@UserDetailsActivity, kotlin.arrayOf(Manifest.permission.CAMERA), 1110)
                            }
                            picMenu!!.dismiss()
                        }),
                BottomPopupMenu.TagAndEvent(R.string.image_library.resString(),
                        View.OnClickListener {
                            Tracker.getInstance(applicationContext).trackMethodInvoke("我的详情页", "从相册选取图片")
                            if (ContextCompat.checkSelfPermission(this@UserDetailsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                openImages()
                            } else {
                                ActivityCompat.requestPermissions(this@UserDetailsActivity, kotlin.arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1111)
                            }
                            picMenu!!.dismiss()
                        }),
                BottomPopupMenu.TagAndEvent(R.string.cancel.resString(),
                        View.OnClickListener { picMenu!!.dismiss() })
        )
        // Stored in picMenu before any listener can run, since every listener dismisses the menu
        // through this field.
        picMenu = BottomPopupMenu.showMenu(this, mContentView, list)
        picMenu!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        picMenu!!.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //单击相机图标
        val cacheDir = applicationContext.externalCacheDir
        // The camera starts only when an external cache directory exists and storage is mounted;
        // otherwise the user sees a storage error toast.
        if (cacheDir != null && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) { //存储卡可用
            // For example, a clock value of 123456 gives "<cache>/img-123456.jpg", so each capture
            // gets its own file.
            mPhotoPath = cacheDir.absolutePath + "/img-" + System.currentTimeMillis() + ".jpg"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //target 24+
                //不要忘记注册provider
                val uri = FileProvider.getUriForFile(applicationContext, "${applicationContext.packageName}.fileprovider", File(mPhotoPath!!))
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mPhotoPath!!)))
            }
            this.startActivityForResult(intent, TAKE_PRICTURE)
        } else {
            R.string.cun_error.showToast()
        }
    }

    private fun openImages() {
        // Picks from the external image store, and onActivityResult resolves the result under
        // GET_PRICTURE.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, GET_PRICTURE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because each request asks for one permission. An empty
        // result array, as from a cancelled request, counts as denied.
        when (requestCode) {
            1110 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    R.string.camera_di.showToast()
                }
            }
            1111 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImages()
                } else {
                    "获取文件读写权限失败".showToast()
                }
            }
        }
    }

    @TrackClick(eventName = "调整修改昵称界面", location = "我的详情页", value = R.id.user_nick_name_layout)
    private fun clickNickNameLayout(view: View) {
        this.startActivity(Intent(this, ChangeNickNameActivity::class.java))
    }

    @TrackClick(eventName = "调整修性别界面", location = "我的详情页", value = R.id.user_sex_layout)
    private fun clickSexLayout(view: View) {
        this.startActivity(Intent(this, ChangeSexActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK leave mPhotoPath and the portrait unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GET_PRICTURE) {
                // If the gallery path can't be resolved, a failure toast is shown and the method
                // returns before the upload; super is still called.
                mPhotoPath = getSelectMediaPath(data!!)
                if (mPhotoPath!!.isEmpty()) {
                    R.string.shang_failte.showToast()
                    super.onActivityResult(requestCode, resultCode, data)
                    return
                }
                val bitmap = ImageUtils.decode(mPhotoPath)
                mPhotoPath = ImageUtils.compress(bitmap, mPhotoPath!!)
            } else if (requestCode == TAKE_PRICTURE) {
                // If decoding or compressing throws IOException, mPhotoPath keeps the raw capture
                // path and that file is uploaded uncompressed.
                try {
                    val bitmap = ImageUtils.decode(mPhotoPath)
                    mPhotoPath = ImageUtils.compress(bitmap, mPhotoPath!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // The local file is shown at once, before the server replies, and it stays on screen
            // if the upload fails.
            val bitmap = BitmapFactory.decodeFile(mPhotoPath)
            mUserIconLittle!!.setImageBitmap(bitmap)

            val file = File(mPhotoPath!!)
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            // Names the service method userProtrait along with its parameter types and arguments,
            // the stored user id and the image body. The result is cast to
            // Observable<ChangeIconBean>.
            val observable = requestHttp(HttpApiService::class.java, "userProtrait",
                    arrayOf(String::class.java, RequestBody::class.java),
                    arrayOf(Preferences.getInstance().userId, requestFile)) as Observable<ChangeIconBean>
            observable.subscribe(object : HttpResultCall<ChangeIconBean>(applicationContext, mProgressDialog) {
                        override fun onCompleted(t: ChangeIconBean?) {
                            // Response code "1000" is the success branch: it shows the server
                            // message, stores the returned image in CURRENT_USER.portrait and
                            // reloads the icon from it. Any other code shows the upload-failure
                            // toast.
                            if (t?.code == "1000") {
                                t.message.showToast()
                                Constants.CURRENT_USER?.run {
                                    portrait = t.image
                                }
                                ImageLoader.with(this@UserDetailsActivity).placeholder(R.mipmap.icon_user_def)
                                        .error(R.mipmap.icon_user_def)
                                        .load(if (TextUtils.isEmpty(Constants.CURRENT_USER?.portrait)) null else Constants.CURRENT_USER?.portrait, mUserIconLittle)
                            } else {
                                R.string.shang_failte.showToast()
                            }
                        }
                    })
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun getSelectMediaPath(data: Intent): String {
        val selectedImg = data.data
        return if (selectedImg.toString().contains("file:///")) {
            // keep the leading slash so the result stays an absolute path
            selectedImg.toString().replace("file:///", "/")
        } else {
            // Any other URI is looked up through the MediaStore DATA column. A null cursor, an
            // empty cursor or a null column value all give "", which the caller treats as failure.
            val filePathColumns = arrayOf<String>(MediaStore.Images.Media.DATA)
            val c = contentResolver.query(selectedImg, filePathColumns, null, null, null) ?: return ""
            // use closes the cursor even when reading it throws.
            val imgPath: String? = c.use {
                if (it.moveToFirst()) it.getString(it.getColumnIndex(filePathColumns[0])) else null
            }
            imgPath ?: ""
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves CURRENT_USER, including any portrait changed by an upload in this session.
        Preferences.getInstance().saveUser(Constants.CURRENT_USER)
    }

    /**
     * TAKE_PRICTURE and GET_PRICTURE tell camera and gallery results apart in onActivityResult.
     * KEY_PHOTO_PATH is the saved-state key for mPhotoPath.
     */
    companion object {

        private val TITLE = "个人资料"
        //request code
        private val TAKE_PRICTURE = 2
        private val GET_PRICTURE = 1
        private val KEY_PHOTO_PATH = "photo_path"
    }
}
