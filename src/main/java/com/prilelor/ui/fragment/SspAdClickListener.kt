package com.prilelor.ui.fragment

import android.view.View
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.listener.handleAdClick
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Only the first ad in the response is used; a null or empty ads list throws when the click is
 * handled.
 */
internal class SspAdClickListener(private val listener: AdsConfigAdListener, private val sspAd: SspAdDto) : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalScope.launch {
            val tp = IndexFragment.getTrackParams(listener.callback.fragment)
            // Stamps the click time as the __TS__ macro value before the click is handled.
            tp["__TS__"] = "${System.currentTimeMillis()}"
            val context = listener.callback.fragment.context
            if (null != context) {
                handleAdClick(context, sspAd.ads!![0], IndexFragment.getTrackParams(listener.callback.fragment))
            }
        }
    }

}
