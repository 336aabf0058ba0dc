/*
 * Shows the details of a task passed in as the "taskBean" intent extra and, on a tap of the
 * install view, reports the task to the server and offers to download and install its APK.
 * onCreate has to run first, because it fills bean, and the click handler and loadApp dereference
 * it with !!. The download goes from a confirmation dialog to a horizontal progress dialog, then
 * to a file in the app's cache directory, and ends with that file handed to CommonUtil.installApk
 * when the stream completes.
 */
package com.prilelor.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.request.RequestOptions
import com.prilelor.R
import com.prilelor.model.dto.TaskBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpUtilsHolder
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.data.Preferences
import java.io.File
import org.tormevel.base.utils.CommonUtil
import org.tormevel.base.annotation.Click
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.base.utils.Logger
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1

@Layout(R.layout.activity_app_details)
class AppDetailsActivity : AppActivity() {
    @ViewIn(R.id.app_list_image)
    private var mAppListImage: ImageView? = null
    @ViewIn(R.id.app_name)
    private var mAppName: TextView? = null
    @ViewIn(R.id.app_image)
    private var mAppImage: ImageView? = null
    @ViewIn(R.id.app_addnum)
    private var mAppAddnum: TextView? = null
    @ViewIn(R.id.install_app)
    private var mInstallDesp: TextView? = null
    @ViewIn(R.id.app_type)
    private var mAppType: TextView? = null
    @ViewIn(R.id.app_size)
    private var mAppSize: TextView? = null
    @ViewIn(R.id.app_desp)
    private var mAppDesp: TextView? = null
    private var bean: TaskBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.app_detail)
        // Stays null if the extra is missing, and then the !! reads below throw while the screen
        // is being created.
        bean = intent.getParcelableExtra<TaskBean>("taskBean")
        RequestOptions.placeholderOf(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
        ImageLoader.getInstance(this).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .load(bean?.image, mAppListImage)
        ImageLoader.getInstance(this).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .load(bean?.image, mAppImage)
        mAppName!!.text = bean!!.name
        // The reward is shown with a leading plus sign, so a reward of 5 reads "+5".
        mAppAddnum!!.text = "+" + bean!!.reward!!
        mAppType!!.text = bean!!.category
        mAppSize!!.text = bean!!.size
        mAppDesp!!.text = bean!!.desp
    }

    @Click(R.id.install_app)
    private fun clickInstall(view: View) {
        // The service method is named as a string, with its two String parameter types and the
        // matching arguments (task id, stored user id). The observable is subscribed with no
        // callbacks, so its result and any error are ignored, and the download prompt opens
        // without waiting for it.
        val o = requestHttpNo(HttpApiService::class.java, "getTaskFinish",
                arrayOf<Class<*>>(String::class.java, String::class.java),
                arrayOf(bean!!.id!!, Preferences.getInstance().userId))
        (o as Observable<HttpResult<*>>).subscribe()
        loadApp(bean!!.downloadUrl!!)
    }

    private fun loadApp(url: String) {
        // The negative button only dismisses. All the download work is inside the positive
        // button's listener, so nothing is fetched unless the user confirms.
        androidx.appcompat.app.AlertDialog.Builder(this).setMessage("").setTitle("是否下载").setNegativeButton("取消"
        ) { dialog, _ -> dialog.dismiss() }.setPositiveButton("下载") { _, _ ->
            val progressDialog = ProgressDialog(this@AppDetailsActivity)
            progressDialog.setTitle("下载中")
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.max = 100
            val index = url.lastIndexOf("/")
            val path = url.substring(index)
            val cacheDir = this@AppDetailsActivity.cacheDir
            val filePath = cacheDir.absolutePath + "/" + path
            // Download into the cache directory, then hand the file over for installation
            val httpUtils = HttpUtilsHolder.httpUtils
            httpUtils.downloadInIO(url, filePath, object : org.tormevel.base.http.download.ProgressListener {
                override fun onProgress(current: Long, total: Long, done: Boolean) {
                    Logger.d("" + current)
                    // The progress bar maximum is 100, so the bytes are scaled to a percentage.
                    // For example, 512 of 2048 bytes sets the progress to 25.
                    progressDialog.setProgress((current * 100 / total).toInt())
                }
            })
                    .doOnSubscribe { progressDialog.show() }
                    .subscribe(Action1 { }, Action1 { throwable ->
                        throwable.printStackTrace()
                        progressDialog.dismiss()
                        // The toast is posted through runOnUiThread because the error callback is
                        // not assumed to arrive on the main thread.
                        runOnUiThread { Toast.makeText(this@AppDetailsActivity, "下载失败", Toast.LENGTH_SHORT).show() }
                    }, Action0 {
                        // The install step runs only in the completion callback, after the whole
                        // file has been written to filePath.
                        progressDialog.dismiss()
                        val file = File(filePath)
                        CommonUtil.installApk(file, applicationContext)
                    })
        }.show()
    }
}
