/*
 * Reports a banner click by writing the time and the clicked view's size into the activity's track
 * params. It then passes a copy of those params, with adDto, to handleAdClick in a coroutine.
 */
package com.prilelor.ui.activity

import android.view.View
import com.prilelor.ui.listener.handleAdClick
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

//广告位点击监听器
class BannerClickListener(
    private val resultCallback: AdResultCallback
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity: Main2Activity = resultCallback.loadAd.activity
        activity.getTrackParams()["__TS__"] = System.currentTimeMillis().toString()
        activity.getTrackParams()["__WIDTH__"] = (v!!.right - v.left).toString()
        activity.getTrackParams()["__HEIGHT__"] = (v.bottom - v.top).toString()
        // The copy fixes the values for this click, so later touches that write into the shared
        // map don't change this report.
        val params = HashMap(activity.getTrackParams())
        GlobalScope.launch {
            handleAdClick(
                activity,
                activity.adDto,
                params
            )
        }
    }
}
