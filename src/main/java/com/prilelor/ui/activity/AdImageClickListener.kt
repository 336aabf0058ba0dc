/*
 * Reports a click on the ad banner: it stamps the time and the view's size into the activity's
 * trackParams, then hands a copy of the map to handleAdClick on a coroutine.
 */
package com.prilelor.ui.activity

import android.view.View
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.Logcat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdImageClickListener(private val mMOrderDetailsActivity: MOrderDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        mMOrderDetailsActivity.adDto?.let {
            mMOrderDetailsActivity.trackParams.put("__TS__", System.currentTimeMillis().toString())
            // Size comes from the laid-out bounds, so left 20 and right 300 give width 280.
            mMOrderDetailsActivity.trackParams.put("__WIDTH__", (v.right - v.left).toString())
            mMOrderDetailsActivity.trackParams.put("__HEIGHT__", (v.bottom - v.top).toString())
            // The copy keeps later touches from changing the values the coroutine reports.
            val params = HashMap(mMOrderDetailsActivity.trackParams)

            GlobalScope.launch {
                handleAdClick(mMOrderDetailsActivity, mMOrderDetailsActivity.adDto, params)
            }
        } ?: run {
            Logcat.logWithDefaultTag("adDto = null")
        }
    }
}
