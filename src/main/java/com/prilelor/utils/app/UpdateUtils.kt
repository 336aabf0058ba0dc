/*
 * UpdateUtils runs one chain: checkUpdate asks the server, onResult decides, showUpgradeDialog
 * waits for the user, and download fetches the APK and hands it to CommonUtil.installApk. The only
 * state it keeps is the activity. Every step reads that activity and skips UI work once it is
 * finishing.
 */
package com.prilelor.utils.app

import android.app.Activity
import android.app.ProgressDialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.http.HttpUtilsHolder
import com.prilelor.model.dto.UpgradeBeans
import com.prilelor.model.dto.UpgradeSendBean
import com.prilelor.utils.Logcat
import org.tormevel.base.http.HttpResult
import org.tormevel.base.http.download.ProgressListener
import org.tormevel.base.utils.CommonUtil
import rx.Observable
import java.io.File

/**
 * 检查版本更新: asks the server ("appUpgrade") whether a newer version than bean.versionCode exists.
 * If so a dialog shows its description; 更新 downloads the APK with a progress dialog and opens the
 * installer. Otherwise the server's message is shown, but only when showToast is true.
 */
class UpdateUtils(private val activity: Activity) {

    /**
     * The request is named by a string, so its result has to be cast by hand to an Observable of
     * HttpResult<UpgradeBeans>.
     */
    @Suppress("UNCHECKED_CAST")
    fun checkUpdate(showToast: Boolean, bean: UpgradeSendBean) {
        (HttpManage.request(HttpApiService::class.java, "appUpgrade", arrayOf(UpgradeSendBean::class.java),
                arrayOf(bean)) as Observable<HttpResult<UpgradeBeans>>)
                .subscribe(object : HttpResultCall<HttpResult<UpgradeBeans>>() {
                    override fun onResult(t: HttpResult<UpgradeBeans>?) {
                        val version = t?.data
                        // For example, a server versionCode of 12 against a local 11 opens the
                        // dialog. An equal code, a code other than "1000", or missing data takes
                        // the toast branch instead. A null result shows nothing.
                        if ("1000" == t?.code && version != null && version.versionCode > bean.versionCode) {
                            showUpgradeDialog(version)
                        } else if (showToast && t != null && !activity.isFinishing) {
                            Toast.makeText(activity, t.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    private fun showUpgradeDialog(version: UpgradeBeans) {
        // The answer arrives after a network call, so the activity may already be closing.
        if (activity.isFinishing) return
        val dialog = AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(version.description)
                .setNegativeButton("取消") { d, _ -> d.dismiss() }
                .setPositiveButton("更新") { d, _ ->
                    d.dismiss()
                    download(version)
                }
                .create()
        // Touching outside does not close the dialog, so the user has to answer it through its
        // buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun download(version: UpgradeBeans) {
        // Without a fileUrl, pressing 更新 only closes the dialog.
        val url = version.fileUrl ?: return
        val progressDialog = ProgressDialog(activity)
        progressDialog.setTitle("下载中请等待")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.max = 100
        // Each download overwrites the previous one.
        val apkFile = File(activity.externalCacheDir ?: activity.cacheDir, "update.apk")
        HttpUtilsHolder.httpUtils.downloadInIO(url, apkFile.path, ProgressListener { present, total, _ ->
            if (total > 0) {
                // The multiplication comes first, in Long: 3,000 of 12,000 gives 300,000 / 12,000
                // = 25.
                progressDialog.progress = (100 * present / total).toInt()
            }
        })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe { progressDialog.show() }
                .subscribe({
                    progressDialog.dismiss()
                    // The file is checked before installing, because a finished download does not
                    // by itself prove the file was written.
                    if (apkFile.exists()) {
                        CommonUtil.installApk(apkFile, activity)
                    } else {
                        Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show()
                    }
                }, { e ->
                    progressDialog.dismiss()
                    Logcat.d("UpdateUtils --> download failed: $e")
                    Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show()
                })
    }
}
