/*
 * Handles a click on the ad bar. It stamps the current time into the fragment's track params,
 * copies the whole map including any stored touch coordinates, and passes the copy with the first
 * ad to handleAdClick in a coroutine.
 */
package com.prilelor.ui.fragment

import android.view.View
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.listener.handleAdClick
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SspAdClickListener(private val listener: AdsConfigAdListener, private val sspAd: SspAdDto) : View.OnClickListener {
    override fun onClick(v: View?) {
        val tp = IndexFragment.getTrackParams(listener.callback.fragment)
        tp["__TS__"] = "${System.currentTimeMillis()}"
        // The copy is taken before the coroutine starts, so later touches cannot change the values
        // sent for this click.
        val params = HashMap(tp)
        GlobalScope.launch {
            val context = listener.callback.fragment.context
            // If the fragment has no context when the coroutine runs, the click is dropped.
            if (null != context) {
                handleAdClick(context, sspAd.ads!![0], params)
            }
        }
    }

}
