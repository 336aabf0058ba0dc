/*
 * Runs the scan screen around a QRCodeFragment. Each decoded result goes to handleScanResult,
 * which reduces it to a device code and asks the presenter to look that code up. The presenter
 * answers through showLaundryInfo, which either opens a mode screen and finishes, or shows a
 * dialog. Every dialog path ends by sending R.id.restart_restart to the fragment's handler, so the
 * lateinit fragment must be set in onCreate before any of this runs.
 */
package com.prilelor.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import com.prilelor.R
import com.prilelor.model.dto.LaundryBean
import com.prilelor.ui.contract.InputNumContract
import com.prilelor.ui.presenter.InputNumPresenter
import com.prilelor.utils.getStringFormatted
import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.lqos.zxing.activity.QRCodeFragment
import java.util.regex.Pattern

@Layout(R.layout.activity_zxing)
open class ZxingActivity : BaseMvpActivity1<InputNumContract.View, InputNumPresenter>(), InputNumContract.View {
    /**
     * Called by the presenter with the lookup result; null means the query failed. The failure
     * dialog is cancelable, so both its button, which calls cancel(), and the back key reach the
     * cancel listener.
     */
    override fun showLaundryInfo(data: LaundryBean?) {
        if (data != null) {
            Tracker.getInstance(applicationContext).trackMethodInvoke("扫码", "洗衣详情页")
            routeByLaundryStatus(data)
        } else {
            AlertDialog.Builder(this).setCancelable(true).run {
                setMessage("查询失败")
                setPositiveButton(R.string.sure, QueryFailListener)
                setOnCancelListener { fragment.handler?.sendEmptyMessage(R.id.restart_restart) }
                create()
            }.show()
        }
    }

    /**
     * Assigned in onCreate before any scan result or dialog can use it; reading it earlier throws.
     */
    lateinit var fragment: QRCodeFragment

    @TrackClick(
        eventName = "返回",
        location = "扫一扫",
        value = R.id.fl_back
    )
    private fun back(view: View) {
        onBackPressed()
    }

    @TrackClick(
        eventName = "手电筒操作",
        location = "扫一扫",
        value = R.id.iv_input
    )
    private fun onInput(view: View) {
        val fragment = supportFragmentManager.findFragmentByTag("QRCodeFragment") as QRCodeFragment
        // toggleFlashlight returns the new state, and the flash icon is tinted yellow when it is
        // on and white when it is off, so the icon follows the torch.
        fragment.toggleFlashlight().let { isOn ->
            val filterView = view as ImageFilterView
            val drawable = ContextCompat.getDrawable(this, R.drawable.icon_flash)
            val color = when {
                isOn-> R.color.yellow
                else ->R.color.white
            }
            drawable?.setTint(  resources.getColor(color) )
            filterView.setImageDrawable(drawable)
        }
    }

    @TrackClick(
        eventName = "跳转输入编码界面",
        location = "扫一扫",
        value = R.id.title_right_btn
    )
    private fun onSubmit(view: View) {
        startActivity(Intent(this, InputNumActivity::class.java))
    }

    fun routeByLaundryStatus(data: LaundryBean?) {
        when {
            // Routes when processType is 2, or when onOffStatus is nonzero and washStatus is 2.
            // For example, processType 1 with onOffStatus 1 and washStatus 2 opens
            // ChoseModeActivity, while processType 1 with washStatus 1 falls through to the
            // dialog.
            data != null && (data.processType == 2 || (data.onOffStatus != 0 && data.washStatus == 2)) -> {
                Intent(applicationContext
                        , when (data.processType) {
                    2 -> {//烘干单独处理
                        BlowerModeActivity::class.java
                    }
                    else -> {//洗衣
                        ChoseModeActivity::class.java
                    }
                }).run {
                    // Both mode screens receive the same two extras.
                    putExtra("laundryId", data.id)
                    putExtra("washStatus", data.washStatus )
                    startActivity(this)
                }
                // The scanner closes once a mode screen has started.
                finish()
            }

            else -> {
                AlertDialog.Builder(this).run {
                    // status_2 is formatted into the message; data can be null on this branch,
                    // which gives a null argument.
                    setMessage(getStringFormatted(R.string.apptitit, data?.status_2 ))
                    // Back and outside touches cannot close it, so the only exit is the button,
                    // whose cancel() still fires the cancel listener below.
                    setCancelable(false)
                    setPositiveButton(R.string.sure, StatusAlertListener)
                    setOnCancelListener { fragment.handler?.sendEmptyMessage(R.id.restart_restart) }
                    create()
                }.show()
            }
        }

    }

    fun handleScanResult(result: Result?, barcode: String?) {
        val resultStr=result?.toString()

        val matcher = Pattern.compile("^[A-Za-z0-9]+$").matcher(resultStr ?: "")
        val matcher2 = Pattern.compile("[a-zA-z]+://[^\\s]*").matcher(resultStr ?: "")
        when {
            matcher.matches()||matcher2.matches() -> {
                var resultSubStr = if (matcher.matches()) resultStr else resultStr?.substring(resultStr!!.lastIndexOf("/") + 1)
                // Keep only the value of the machcode= parameter
                if (resultSubStr!!.contains("machcode=")) {
                    resultSubStr = resultSubStr!!.substring(resultSubStr!!.indexOf("machcode=") + 9)
                    if (resultSubStr!!.contains("&")) {
                        resultSubStr = resultSubStr!!.substring(0, resultSubStr!!.indexOf("&"))
                    }
                }
                presenter.queryDeviceImei(resultSubStr )
            }
            else -> {
                // A null result shows nothing and sends no restart message.
                result?.let{
                    showUnrecognizedCode(it)
                }
            }
        }
    }

    fun showUnrecognizedCode(result: Result) {
        AlertDialog.Builder(this).setCancelable(false).run {
            setMessage("不识别此二维码 ： ${result.text}")
            setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface, p1: Int) {
                    // The button cancels the dialog and then sends the restart message itself,
                    // finding the fragment by the tag that attachQRFragment used.
                    p0.cancel()
                    val fragment = supportFragmentManager.findFragmentByTag("QRCodeFragment") as QRCodeFragment
                    fragment.handler?.sendEmptyMessage(R.id.restart_restart)
                }
            }).setCancelable(false)
            create()
        }.show()
    }

    fun attachQRFragment() {
        supportFragmentManager.beginTransaction().run {
            // onInput and showUnrecognizedCode look the fragment up by this tag; the container id
            // comes from the scanner library's resources.
            add(org.lqos.zxings.R.id.content, fragment, "QRCodeFragment")
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is set in onCreate, before scanning starts, so every result reaches
        // handleScanResult.
        fragment = (supportFragmentManager.findFragmentByTag("QRCodeFragment") as? QRCodeFragment ?: QRCodeFragment()).apply {
            setQRRLinster(object : QRCodeFragment.QRResultLinster {
                override fun onResult(result: Result?, barcode: String?, f: Float) {
                    handleScanResult(result, barcode)
                }
            })
        }
        if (!fragment.isAdded) attachQRFragment()
    }

    /**
     * Cancels rather than dismisses, so that the dialog's OnCancelListener runs and the restart
     * message is sent.
     */
    object StatusAlertListener : DialogInterface.OnClickListener {
        override fun onClick(mDialog: DialogInterface, which: Int) {
            mDialog.cancel()
        }
    }

    /**
     * Works like StatusAlertListener: cancel() is what fires the failure dialog's restart
     * listener.
     */
    object QueryFailListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface, p1: Int) {
            p0.cancel()
        }
    }

    companion object
}
