/*
 * Drives the avatar flow for the user details screen. openCamera and openGallery start system
 * activities whose results return to the calling activity under the given request code.
 * getFilePath turns a returned Intent's URI into a file path. uploadAvatar sends the file at that
 * path, together with the stored user id, to the "userProtrait" service call. Progress is shown
 * through the view's showLoading and complete, and the outcome is reported by toast and
 * onAvatarUpdated.
 */
package com.prilelor.ui.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.ChangeIconBean
import com.prilelor.ui.contract.UserDetailsCantract
import com.prilelor.utils.data.Preferences
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import rx.Observable

class UserDetailsPresenter : BasePresenterImpl<UserDetailsCantract.View>(), UserDetailsCantract.Presenter {

    fun getFilePath(context: Context, data: Intent): String? {
        val contentResolver = context.contentResolver
        val uri = data.data
        val pathName: String?
        if (uri.toString().contains("file:///"))
            pathName = uri.toString().replace("file:///", "")
        else {
            val filePathColumen = arrayOf(MediaStore.Images.Media.DATA)
            // The path comes from the DATA column of the first row. A null URI throws here; a null
            // cursor, an empty cursor or a null path gives null.
            val cursor = contentResolver.query(uri!!, filePathColumen, null, null,null) ?: return null
            pathName = cursor.use { if (it.moveToFirst()) it.getString(it.getColumnIndex(filePathColumen[0])) else null }
        }
        return pathName
    }

    /**
     * asRequestBody reads the file when the request body is written, not when it is built here.
     */
    override fun uploadAvatar(activity: Activity, path: String) {
        val imageFile = File(path)
        val body = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
        view.showLoading()
        // The showLoading call above is ended by view.complete as soon as onResult runs, whatever
        // the result.
        addSubscription((HttpManage.callApi(
                HttpApiService::class.java,
                "userProtrait",
                arrayOf<Class<*>>(String::class.java, RequestBody::class.java),
                arrayOf(Preferences.getInstance().userId, body)) as? Observable<ChangeIconBean>)
                ?.subscribe(object : HttpResultCall<ChangeIconBean>() {
                    override fun onResult(t: ChangeIconBean?) {
                        view.complete()
                        // Only the code "1000" counts as success. On success, the server's message
                        // is shown if present, then the view gets the new image. Any other code,
                        // or a null result, shows the fixed failure text instead.
                        if (t?.code == "1000") {
                            t?.message?.let {
                                val mToast = Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT)
                                mToast.show()
                            }
                            view.onAvatarUpdated(true, t.image!!)
                        } else {
                            val mToast = Toast.makeText(AppApplication.INSTANCE, R.string.shang_failte, Toast.LENGTH_SHORT)
                            mToast.show()
                        }
                    }
                }))
    }


    override fun openCamera(activity: Activity, mPhotoPath: String, requstCode: Int) {
        // 激活相机
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            if (Build.VERSION.SDK_INT >= 24) {
                //判读版本是否在7.0以上
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        activity.applicationContext,
                        activity.applicationContext.packageName + ".fileprovider",
                        File(mPhotoPath)))
            } else {
                // Below API 24, the plain file URI of the target path is passed.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mPhotoPath)))
            }
            // The camera writes the photo to mPhotoPath, and the result returns to the activity
            // under requstCode.
            activity.startActivityForResult(intent, requstCode)
        } else {
            // When external storage is not mounted, no activity is started and only this toast is
            // shown.
            val mToast = Toast.makeText(AppApplication.INSTANCE, R.string.cun_error, Toast.LENGTH_SHORT)
            mToast.show()
        }
    }

    /**
     * The picked image's URI comes back in the result Intent under requstCode, where getFilePath
     * can resolve it.
     */
    override fun openGallery(activity: Activity, requstCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"

        activity.startActivityForResult(intent, requstCode)
    }
}
