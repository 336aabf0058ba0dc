/*
 * Screen where a logged-in user types a device code to look up a laundry machine. The confirm
 * button passes the code to the presenter's queryDeviceImei, and the presenter answers through
 * showLaundryInfo. A null result shows a failure dialog; otherwise handleLaundryData picks the
 * next screen from the machine's state. Without a current user, both opening the screen and
 * pressing confirm send the user to LoginActivity instead.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.model.dto.LaundryBean
import com.prilelor.ui.contract.InputNumContract
import com.prilelor.ui.presenter.InputNumPresenter
import com.prilelor.utils.getStringById
import com.prilelor.utils.getStringFormatted
import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick

@SuppressLint("NonConstantResourceId")
@Layout(R.layout.activity_input)
class InputNumActivity : BaseMvpActivity1<InputNumContract.View, InputNumPresenter>(), InputNumContract.View {

    companion object {

    }

    @TrackClick(eventName = "查询设备编码", location = "输入设备编码", value = R.id.back)
    private fun back(v : View) {
        onBackPressed()
    }

    @TrackClick(eventName = "查询设备编码", location = "输入设备编码", value = R.id.one_key_pay)
    private fun onSure(v : View) {
        // The user is checked again here because onCreate only starts LoginActivity and does not
        // finish this screen, which stays underneath.
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(this@InputNumActivity, LoginActivity::class.java))
        } else {
            presenter.queryDeviceImei(findViewById<EditText>(R.id.number)?.text.toString())
        }
    }

    override fun showLaundryInfo(laundry: LaundryBean?) {
        if(laundry!=null){
            val tracker = Tracker.getInstance(applicationContext)
            tracker.trackMethodInvoke("输入设备编码", "洗衣详情页")
            handleLaundryData(laundry)
        }else{
            AlertDialog.Builder(this@InputNumActivity).setCancelable(false).apply {
                setMessage("查询失败")
                setPositiveButton(R.string.sure, CancelClickListener.instance)
            }.create().show()
        }
    }

    fun handleLaundryData(laundry : LaundryBean?) {
        // && binds tighter than ||, so processType 2 always proceeds; otherwise onOffStatus must
        // be nonzero and washStatus 2. For example, processType 1, onOffStatus 1, washStatus 2
        // opens ChoseModeActivity, while washStatus 1 shows the status dialog.
        if (laundry != null && (laundry.processType == 2 || laundry.onOffStatus != 0 && laundry.washStatus == 2)) {
            val intent = Intent(applicationContext, if (laundry.processType == 2) BlowerModeActivity::class.java else ChoseModeActivity::class.java)
            intent.putExtra("laundryId", laundry.id)
            intent.putExtra("washStatus", laundry.washStatus)
            startActivity(intent)
            // Finishing removes this screen, so Back from the mode screen does not return to code
            // entry.
            finish()
        } else {
            AlertDialog.Builder(this@InputNumActivity).apply {
                setMessage(getStringFormatted(R.string.apptitit, laundry?.status_2))
                setCancelable(false)
                setPositiveButton(R.string.sure, CancelStatusListener.instance)
            }.create().show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(getStringById(R.string.input_devicecode))
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(this@InputNumActivity, LoginActivity::class.java))
        }
    }
}
