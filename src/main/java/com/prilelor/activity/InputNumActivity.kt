/*
 * Lets a user type a device code and look it up on the server, then opens that device's detail on
 * success. Both onCreate and onSure send a logged-out user to LoginActivity. For a logged-in user,
 * onSure builds a query map of location, apiVersion and userId and subscribes to getDeviceImei. A
 * successful response records a tracking event and hands the returned id to getDeviceDetail;
 * anything else shows a failure dialog that cannot be cancelled.
 */
package com.prilelor.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.LaundryBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.data.Preferences
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import rx.Observable

@Layout(R.layout.activity_input)
class InputNumActivity : AppActivity() {
    @ViewIn(R.id.number) private var mEdit: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.input_devicecode)
        // The activity is not finished, so coming back from login returns to this screen.
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    @TrackClick(eventName = "查询设备编码", location = TITLE, value = R.id.sure)
    private fun onSure(view: View) {
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            val map = ArrayMap<String, Any>()
            map.put("longitude", LocationUtils.BaiDuLocation.getLocation().lontitude)
            map.put("latitude", LocationUtils.BaiDuLocation.getLocation().latitude)
            map.put("apiVersion", "1")
            if (Constants.CURRENT_USER != null)
                map.put("userId", Preferences.instance.userId)
            (requestHttp(HttpApiService::class.java, "getDeviceImei", arrayOf(String::class.java, ArrayMap::class.java), arrayOf(mEdit!!.text.toString(), map)) as Observable<HttpResult<LaundryBean>>)
                    .subscribe(object : HttpResultCall<HttpResult<LaundryBean>>(applicationContext, mProgressDialog) {
                        override fun onCompleted(t: HttpResult<LaundryBean>) {
                            // Both conditions are needed: code "1000" with null data, or any other
                            // code such as "1001", falls through to the failure dialog.
                            if (t.code == "1000" && t.data != null) {
                                Tracker.getInstance(this@InputNumActivity.applicationContext).trackMethodInvoke(TITLE, "洗衣详情页")
                                getDeviceDetail(t.data?.id!!, this@InputNumActivity, true)
                            } else {
                                // setCancelable(false) means only the positive button closes the
                                // dialog.
                                val builder = AlertDialog.Builder(this@InputNumActivity).setCancelable(false)
                                builder.setMessage("查询失败")
                                builder.setPositiveButton(R.string.sure) { dialog, _ -> dialog.cancel() }
                                builder.create().show()
                            }
                        }
                    })
        }
    }

    companion object {
        private const val TITLE = "输入设备编码"
    }
}
