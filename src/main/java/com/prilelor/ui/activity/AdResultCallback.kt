/*
 * Handles the reply to an ad request started by LoadAdLambda. It takes the first ad and, depending
 * on the lambda's bottomIcon flag, either shows it as the banner or stores it as the bottom-icon
 * ad on Main2Activity. For the banner, it loads the image, shows the container, attaches click and
 * touch listeners that share the activity's track params, and fires the pm reports in a coroutine.
 * A null or empty result hides the container.
 */
package com.prilelor.ui.activity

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

//处理广告请求返回的数据
class AdResultCallback(
    val loadAd: LoadAdLambda
) : HttpResultCall<HttpResult<SspAdDto?>>() {
    override fun onResult(result: HttpResult<SspAdDto?>?) {
        Logcat.logWithDefaultTag("Main2Activity --> getAdData --> onCompleted: 哈哈哈哈\nresult?.data = ${result?.data}")
        // Only the first ad is used, so a list [a, b] shows a. The else branch covers a null
        // result, null data, null ads or an empty list.
        if (result?.data?.ads != null && result.data?.ads!!.isNotEmpty()) {
            val size = result.data?.ads?.size
            Logcat.logWithDefaultTag("Main2Activity --> size = $size")
            val ad = result.data?.ads?.get(0)
            if (ad != null) {
                if (!loadAd.bottomIcon) {
                    //Banner 广告位数据
                    loadAd.activity.adDto = ad
                    val container = loadAd.activity.container
                    ImageLoader.getInstance(loadAd.activity).loadUrl(loadAd.activity.adDto?.image, container.findViewById<ImageView>(R.id.banner_ssp_image))
                    container.visibility = View.VISIBLE
                    loadAd.activity.setShowContainer(true)
                    // Both listeners reach the activity through this callback's loadAd and write
                    // into the same track params map.
                    container.setOnClickListener(BannerClickListener(this))
                    container.setOnTouchListener(BannerTouchPositionListener(this))
                    // The pm reports are sent once, when the banner is shown, without blocking the
                    // callback thread.
                    if (loadAd.activity.adDto?.pm != null && loadAd.activity.adDto?.pm?.isEmpty() == false) {
                        GlobalScope.launch {
                            reportUrlsWithMacros(
                                loadAd.activity.adDto?.pm!!,
                                loadAd.activity.getTrackParams()
                            )
                        }
                    }
                } else {
                    // The icon ad is only stored, and the banner container's visibility is left as
                    // it was.
                    loadAd.activity.adDtoBottomIcon = ad
                    loadAd.activity.setShowContainer(false)
                }
            }
        } else {
            //result?.data?.ads 为空
            loadAd.activity.setShowContainer(false)
            loadAd.activity.container.visibility = View.GONE
        }
    }
}
