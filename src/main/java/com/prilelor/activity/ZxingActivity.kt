/*
 * Scans a QR code, turns the decoded text into a device code and looks that device up on the
 * server. The scanner fragment is created in onCreate. It is added to R.id.container_body straight
 * away, or, on Android M and later without camera permission, only after
 * onRequestPermissionsResult reports the grant. Its decode callback runs handleDecode, which
 * either sends the code with location and user data or shows a dialog. That dialog finds the
 * fragment by its tag and messages its handler.
 */
package com.prilelor.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.ImageView

import com.google.zxing.Result
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.LaundryBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.stringOf

import java.util.regex.Pattern

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.lqos.zxing.activity.QRCodeFragment

import rx.Observable

@Layout(R.layout.activity_zxing)
class ZxingActivity : AppActivity() {

    /**
     * Created in onCreate before any permission request, so onRequestPermissionsResult can add
     * this same instance later.
     */
    lateinit var fragment: QRCodeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.bar_zxing)
        setShowSubmit(stringOf(R.string.input_devicecode))
        fragment = QRCodeFragment()
        // The callback's third argument is ignored, and result is asserted non-null before it
        // reaches handleDecode.
        fragment.setQRRLinster { result, s, f -> handleDecode(result!!, s) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 1111 is the request code that onRequestPermissionsResult checks, and the fragment is
            // not added until that callback.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1111)
        } else {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.container_body, fragment, "QRCodeFragment").commit()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If permission is denied or the result arrays are empty, no fragment is added and the
        // container stays empty.
        if (requestCode == 1111 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.container_body, fragment, "QRCodeFragment").commit()
        }
    }

    private fun handleDecode(result: Result, barcode: String) {
        val content = result.toString()
        val pwd = "^[A-Za-z0-9]+$"
        var pa = Pattern.compile(pwd)
        val m = pa.matcher(content)

        val rgx = "[a-zA-z]+://[^\\s]*"
        pa = Pattern.compile(rgx)
        val mm = pa.matcher(content)
        if (!m.matches() && !mm.matches()) showDialogs(result)
        else {
            var code: String = content
            // Only URL-like content is cut at the last slash, while alphanumeric content is kept
            // whole.
            if (!m.matches()) code = content.substring(content.lastIndexOf("/") + 1)
            if (code.contains("machcode=")) {
                code = code.substring(code.indexOf("machcode=") + "machcode=".length)
                if (code.contains("&")) {
                    code = code.substring(0, code.indexOf("&"))
                }
            }
            val paramMap = ArrayMap<String, Any>()
            paramMap.put("longitude", LocationUtils.BaiDuLocation.location.lontitude)
            paramMap.put("latitude", LocationUtils.BaiDuLocation.location.latitude)
            paramMap.put("apiVersion", "1")
            // userId is sent only when Constants.CURRENT_USER is set.
            if (Constants.CURRENT_USER != null)
                paramMap.put("userId", Preferences.instance.userId)

            // The progress dialog shown here is passed to HttpResultCall as mProgressDialog.
            showProgress("Loading...")
            (HttpManage.request(HttpApiService::class.java, "getDeviceImei",
                    arrayOf<Class<*>>(String::class.java, ArrayMap::class.java),
                    arrayOf<Any>(code, paramMap)) as Observable<HttpResult<LaundryBean>>)
                    .subscribe(object : HttpResultCall<HttpResult<LaundryBean>>(applicationContext, mProgressDialog) {
                        override fun onCompleted(t: HttpResult<LaundryBean>?) {
                            // Only response code "1000" with non-null data leads on to
                            // getDeviceDetail. Any other answer shows the same dialog as an
                            // unrecognised code.
                            if (("1000" == t?.code) && t?.data != null) {
                                Tracker.getInstance(applicationContext).trackMethodInvoke("扫一扫", "洗衣详情页")
                                getDeviceDetail(t?.data?.id!!, this@ZxingActivity, true)
                            } else showDialogs(result)
                        }
                    })

        }
    }

    fun showDialogs(result: Result) {
        // Not cancelable, so the dialog closes only through the positive button, which also sends
        // restart_restart to the scanner fragment's handler.
        val builder = AlertDialog.Builder(this).setCancelable(false)
        builder.setMessage("不识别此二维码 ： " + result.text)
        builder.setPositiveButton(R.string.sure, DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
            // Relies on the tag "QRCodeFragment" given when the fragment was added, so the two
            // strings must stay equal.
            val f = fragmentManager.findFragmentByTag("QRCodeFragment") as QRCodeFragment
            f.handler?.sendEmptyMessage(R.id.restart_restart)
        }).setCancelable(false)
        builder.create().show()
    }

    /**
     * Swaps the clicked button's image according to the fragment's a() result: false shows
     * shoudt_white and true shows shoudt_yellow.
     */
    @TrackClick(value = R.id.title_left_ImageButton, eventName = "手电筒操作", location = "扫一扫")
    private fun onInput(view: View?) {
        val f = fragmentManager.findFragmentByTag("QRCodeFragment") as QRCodeFragment
        (view as ImageView).setImageResource(if (!f.a()) R.drawable.shoudt_white else R.drawable.shoudt_yellow)
    }

    /**
     * Handles clicks on title_right_btn by opening InputNumActivity.
     */
    @TrackClick(value = R.id.title_right_btn, eventName = "跳转输入编码界面", location = "扫一扫")
    private fun onsumit(view: View) {
        startActivity(Intent(this, InputNumActivity::class.java))
    }
}
