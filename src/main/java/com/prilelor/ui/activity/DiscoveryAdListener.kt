/*
 * Turns an ad response into the center button of the main screen's bottom bar. Only the first ad
 * of a non-empty list is used: its image and title fill the bar, its pm URLs are reported, and a
 * tap on the center button hands it to handleAdClick. The activity's trackParams map is state
 * shared with the activity; this listener fills it with macro values (size, touch points,
 * timestamp), and both reporting paths read from it.
 */
package com.prilelor.ui.activity

import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.prilelor.R
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.ui.view.BottomNavigationBar
import com.prilelor.utils.AdListener
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import com.prilelor.utils.dp2px
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult

class DiscoveryAdListener(private val activity: Main2Activity) : AdListener {
    override fun onAdResult(data: HttpResult<SspAdDto>?) {
        Logcat.d("11406:${data?.data}")
        // Null data, a null ads list or an empty one leaves the bar untouched and installs no
        // listeners.
        data?.data?.ads?.let {
            if (it.isNotEmpty()) {
                // The title and image URL are posted to the main dispatcher from inside an IO
                // coroutine, while the two size macros are written on the IO side; both get the
                // same value from 50f.dp2px().
                GlobalScope.launch(Dispatchers.IO) {
                    GlobalScope.launch(Dispatchers.Main) {
                        activity.findViewById<BottomNavigationBar>(R.id.bottomBar1)
                            .setUrl(it[0].image)
                        activity.findViewById<BottomNavigationBar>(R.id.bottomBar1)
                            .setAdTitle(it[0].title)
                    }
                    activity.trackParams["__WIDTH__"] = "${50f.dp2px()}"
                    activity.trackParams["__HEIGHT__"] = "${50f.dp2px()}"
                }
                // Impression URLs are sent only when pm is non-null and non-empty, with macros
                // filled from whatever trackParams holds when the report runs.
                it[0].pm?.let { pmUrls ->
                    if (pmUrls.isNotEmpty()) {
                        GlobalScope.launch {
                            reportUrlsWithMacros(pmUrls, activity.trackParams)
                        }
                    }
                }
                activity.switchBottomBar(true)
                activity.findViewById<BottomNavigationBar>(R.id.bottomBar1)
                    .setOnListener(object : BottomNavigationBar.onBottomNavClickListener {
                        override fun onCenterClick() {
                            // The timestamp is stored first and the map is then copied, so the
                            // click handler sees the values from the moment of the click even if
                            // later touches overwrite trackParams.
                            activity.trackParams["__TS__"] = "${System.currentTimeMillis()}"
                            val params = HashMap(activity.trackParams)
                            GlobalScope.launch {
                                handleAdClick(activity, it[0], params)
                            }
                        }

                        // The side buttons only switch tabs: right selects index 2 and left
                        // selects index 0.
                        override fun onRightClick() {
                            activity.onTabSelected(2)
                        }

                        override fun onLeftClick() {
                            activity.onTabSelected(0)
                        }
                    })
                // The same first-ad image is also loaded into the bar's centerGif through
                // loadUrlCircle, with rounded corners of 230.
                GlobalScope.launch(Dispatchers.Main) {
                    ImageLoader.with(activity)
                        .roundedCorners(RoundedCorners(230))
                        .loadUrlCircle(
                            it[0].image,
                            activity.findViewById<BottomNavigationBar>(R.id.bottomBar1).centerGif
                        )
                }
                // Record touch coordinates relative to the bar for the click-tracking macros
                activity.findViewById<View>(R.id.bottomBar1).setOnTouchListener { view, event ->
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            activity.trackParams["__DOWN_X__"] =
                                "${event.x.toInt()}"
                            activity.trackParams["__DOWN_Y__"] =
                                "${event.y.toInt()}"
                        }

                        MotionEvent.ACTION_UP -> {
                            activity.trackParams["__UP_X__"] =
                                "${event.x.toInt()}"
                            activity.trackParams["__UP_Y__"] = "${event.y.toInt()}"
                        }
                    }
                    // Returning false leaves the event unconsumed, so the bar's own touch and
                    // click handling still runs after the coordinates are recorded.
                    false
                }
            }
        }
    }
}
