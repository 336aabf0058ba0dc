/*
 * On a click of the bottom ad, a background coroutine stamps the fragment's banner params with the
 * current time and the clicked view's pixel size. It then passes the ad and those params to
 * handleAdClick.
 */
package com.prilelor.ui.fragment

import android.view.View
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.Logcat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BottomAdClickListener(private val fragment: IndexFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        GlobalScope.launch {
            // Read inside the coroutine, so the ad current at run time is used; a null ad is only
            // logged.
            val adDto = fragment.bottomAd
            if (adDto != null) {
                fragment.getBannerParams().put("__TS__", System.currentTimeMillis().toString())
                fragment.getBannerParams().put("__WIDTH__", (view.right - view.left).toString())
                fragment.getBannerParams().put("__HEIGHT__", (view.bottom - view.top).toString())
                fragment.context?.handleAdClick(adDto, fragment.getBannerParams())
            } else {
                Logcat.d("adDto = null")
            }
        }
    }
}
