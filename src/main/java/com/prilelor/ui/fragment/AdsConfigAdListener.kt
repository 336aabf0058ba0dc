/*
 * Handles the home header ad response. When at least one ad is present, it styles the layout on
 * the IO dispatcher and reports the first ad's impression if its pm list is non-empty. It then
 * wires click and touch listeners onto the fragment's ad bar, and both listeners share that
 * fragment's track params map.
 */
package com.prilelor.ui.fragment

import com.prilelor.model.dto.SspAdDto
import com.prilelor.utils.AdListener
import com.prilelor.utils.Logcat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult

class AdsConfigAdListener internal constructor(val callback: AdsConfigCallback) : AdListener {

    /**
     * Does nothing if the result, its data or its ads list is null, or if the ads list is empty.
     */
    override fun onAdResult(result: HttpResult<SspAdDto>?) {
        Logcat.d("11550:${result?.data}")
        // Comparing with true sends a null result, null data, a null ads list and an empty list
        // all to the else branch.
        when (result?.data?.ads?.isNotEmpty() == true) {
            true -> {
                GlobalScope.launch(Dispatchers.IO) {
                    AdLayoutStyler(this@AdsConfigAdListener, result!!.data!!).style()
                }

                // Only the first ad's pm decides whether the impression is reported, though the
                // reporter receives the whole data object.
                if (!result!!.data!!.ads!![0].pm.isNullOrEmpty()) {
                    GlobalScope.launch {
                        AdImpressionReporter(this@AdsConfigAdListener, result!!.data!!).report()
                    }
                }

                IndexFragment.getAblBar(callback.fragment)?.setOnClickListener(SspAdClickListener(this@AdsConfigAdListener, result!!.data!!))
                // The touch listener writes the coordinate keys before the click fires, so the
                // click listener's copy of the track params includes them.
                IndexFragment.getAblBar(callback.fragment)?.setOnTouchListener(AdTouchListener(this@AdsConfigAdListener))
            }
            else -> {}
        }
    }
}
