/*
 * Handles the ad response for the order-details screen: the first ad in the result becomes the
 * activity's adDto, its image is loaded into the banner container, and the container is made
 * visible. Listeners on the container write touch coordinates into the activity's shared
 * trackParams map, and AdImageClickListener later reads that map when it reports a click.
 * Impression URLs in pm are reported once per response on a background coroutine using the same
 * map.
 */
package com.prilelor.ui.activity

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.prilelor.R
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult

class AdDataResultCall(private val mMOrderDetailsActivity: MOrderDetailsActivity)
    : HttpResultCall<HttpResult<SspAdDto>>() {

    override fun onResult(result: HttpResult<SspAdDto>?) {
        Logcat.logWithDefaultTag("MOrderDetailsActivity --> getAdData --> onCompleted: 哈哈哈哈\nresult?.data = ${result?.data}")
        val list = result?.data?.ads
        // A null result, null data or empty ad list leaves adDto and the container untouched, so a
        // banner from an earlier response stays as it was.
        if (list != null && list.isNotEmpty()) {

            Logcat.logWithDefaultTag("MOrderDetailsActivity --> size = ${list.size}")

            val dto = list[0]
            mMOrderDetailsActivity.adDto = dto
            mMOrderDetailsActivity.adDto?.let { adDto ->
                val container = mMOrderDetailsActivity.adContainer
                val image = container.findViewById<ImageView>(R.id.banner_ssp_image)

                // A failed image load is only printed, and the container is still shown below.
                try {
                    ImageLoader.getInstance(mMOrderDetailsActivity).loadUrl(mMOrderDetailsActivity.adDto?.image, image)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                container.findViewById<ImageView>(R.id.banner_ssp_close).setOnClickListener {
                    mMOrderDetailsActivity.adContainer.visibility = View.GONE
                }
                container.visibility = View.VISIBLE

                //点击上报
                // adDto is read again at click time, so the ad from the latest response is the one
                // reported.
                container.setOnClickListener(AdImageClickListener(mMOrderDetailsActivity))

                //点击坐标上报
                container.setOnTouchListener { view, event ->
                    when (event.actionMasked) {
                        // Positions are the view-relative event coordinates, truncated to Int,
                        // e.g. x 150.7 gives 150.
                        MotionEvent.ACTION_DOWN-> {
                            mMOrderDetailsActivity.trackParams.put("__DOWN_X__", event.x.toInt().toString())
                            mMOrderDetailsActivity.trackParams.put("__DOWN_Y__", event.y.toInt().toString())
                        }

                        MotionEvent.ACTION_UP-> {
                            mMOrderDetailsActivity.trackParams.put("__UP_X__", event.x.toInt().toString())
                            mMOrderDetailsActivity.trackParams.put("__UP_Y__", event.y.toInt().toString())
                        }
                        else -> {}
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs. The click listener then fires after ACTION_UP has
                    // already stored __UP_X__ and __UP_Y__.
                    return@setOnTouchListener false
                }

                //展示上报
                val reportUrls = mMOrderDetailsActivity.adDto!!.pm
                // Impression reporting runs only when pm holds at least one URL. Its macros are
                // filled from whatever trackParams holds now, which may include values from
                // earlier touches.
                if (reportUrls != null && reportUrls.isNotEmpty()) {
                    GlobalScope.launch {
                        reportUrlsWithMacros(mMOrderDetailsActivity.adDto!!.pm, mMOrderDetailsActivity.trackParams)
                    }
                }
            }
        }
    }
}
