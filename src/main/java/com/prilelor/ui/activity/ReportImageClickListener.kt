/*
 * Reports a click on the ad image. Inside an IO coroutine, under a mutex owned by this listener,
 * it writes the time and view size into the activity's track params. It then passes that live map,
 * with adDto, to handleAdClick, or only logs if no ad is loaded.
 */
package com.prilelor.ui.activity

import android.view.View
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.Logcat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

//广告图片点击监听器
class ReportImageClickListener(
    private val activity: Main2Activity
) : View.OnClickListener {
    private val clickLock = Mutex()
    override fun onClick(v: View?) {
        // The lock makes clicks on this listener run one after another, so one click's stamped
        // values are not mixed into another click's report.
        GlobalScope.launch(Dispatchers.IO) { clickLock.withLock {
            if (activity.adDto != null) {
                activity.getTrackParams()["__TS__"] = System.currentTimeMillis().toString()
                activity.getTrackParams()["__WIDTH__"] = (v!!.right - v.left).toString()
                activity.getTrackParams()["__HEIGHT__"] = (v.bottom - v.top).toString()
                handleAdClick(
                    activity,
                    activity.adDto,
                    activity.getTrackParams()
                )
            } else {
                Logcat.logWithDefaultTag("adDto = null")
            }
        } }
    }
}
