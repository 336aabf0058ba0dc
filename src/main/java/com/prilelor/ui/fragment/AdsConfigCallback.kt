/*
 * Applies the ad configuration response. A null response or an empty list clears TYPE_5 and the
 * fragment's SSP cache. A "1000" code with settings sets TYPE_5, clears the cache, and stores each
 * enabled Android setting's ad id under a preference key chosen by its position name. Afterwards
 * it reads the header image id from preferences and, if one is set, requests that ad sized to the
 * ad bar's layout params. It finally posts AdShowRunnable to the UI thread.
 */
package com.prilelor.ui.fragment

import androidx.constraintlayout.widget.ConstraintLayout
import com.prilelor.AppApplication
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AdsSettingBean
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.dp2px
import com.prilelor.utils.loadAd
import org.tormevel.base.http.HttpResult

class AdsConfigCallback internal constructor(val fragment: IndexFragment) : HttpResultCall<HttpResult<*>>() {

    val parent: AdsConfigCallback
        get() = this

    override fun onCompleted(t: HttpResult<*>?) {
        when (t) {
            // Unlike the empty-list branch, this branch does not return, so the header ad check
            // and the runnable post below still run.
            null -> {
                Preferences.instance.putBoolean2("TYPE_5", false)
                IndexFragment.clearSspCacheFor(fragment)
            }

            else -> when ("1000" == t.code) {
                true -> {
                    // A null data value casts to null and is handled as an empty list.
                    var settings = t.data as List<AdsSettingBean>?
                    when (settings.isNullOrEmpty()) {
                        true -> {
                            Preferences.instance.putBoolean2("TYPE_5", false)
                            IndexFragment.clearSspCacheFor(fragment)
                            // This return skips both the header ad request and the AdShowRunnable
                            // post.
                            return
                        }
                        else -> {

                            // TYPE_5 becomes true for any non-empty list, even if no bean passes
                            // the filter below.
                            Preferences.instance.putBoolean2("TYPE_5", true)
                            IndexFragment.clearSspCacheFor(fragment)
                            for (bean in settings!!) {

                                // A bean is used only when flag is 1, adId is non-empty and
                                // deviceType is exactly "Android"; this loop writes nothing for
                                // any other bean.
                                when (bean.flag != null && bean.flag == 1 && !bean.adId.isNullOrEmpty() && "Android" == bean.deviceType) {
                                    true -> {
                                        // Position names must match exactly, and an unlisted name
                                        // writes nothing. If two beans share a name, the later
                                        // one's adId overwrites the earlier.
                                        when (bean.adPositionName) {
                                            "首页底部广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_HOME_BOTTOM", bean.adId)
                                            }
                                            "开屏广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_SPLASH", bean.adId)
                                            }
                                            "首页头部图片广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_HOME_HEADER_IMAGE", bean.adId)
                                            }
                                            "发现按钮广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_HOME_DISCOVERY_BUTTON", bean.adId)
                                            }
                                            "支付成功后加载广告" -> {
                                                Preferences.instance.putString2("SSP_PAY_SUCCESS", bean.adId)
                                                // Within this branch flag is already known to be 1,
                                                // so TYPE_6 is always stored as true.
                                                Preferences.instance.putBoolean2("TYPE_6", bean.flag != null && bean.flag == 1)
                                            }
                                            "历史列表右上角文字广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_HISTORY_TOP_RIGHT_TEXT", bean.adId)
                                            }
                                            "历史列表下方文字广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_HISTORY_BOTTOM_TEXT", bean.adId)
                                            }
                                            "发现页头部按钮" -> {
                                                Preferences.instance.putString2("SSP_INDEX_DISCOVERY_BUTTON", bean.adId)
                                            }
                                            "发现页面焦点图广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_FAXIAN_BANNER", bean.adId)
                                            }
                                            "发现页资讯信息流" -> {
                                                Preferences.instance.putString2("SSP_INDEX_FAXIAN_NEWS", bean.adId)
                                            }
                                            "当前正在使用设备下方文字广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_CURRENT_USE", bean.adId)
                                            }
                                            "订单详情页横幅广告" -> {
                                                Preferences.instance.putString2("SSP_INDEX_ORDER_DETAIL", bean.adId)
                                            }
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
        // The id is read from preferences, not from this response, so a value stored earlier is
        // used even when this response wrote none.
        val sspIndexHomeHeaderImage = Preferences.instance.getString2("SSP_INDEX_HOME_HEADER_IMAGE", "")
        when (sspIndexHomeHeaderImage.isNullOrEmpty()) {
            false -> {
                // The non-null cast requires the ad bar to exist and to have ConstraintLayout
                // params; otherwise it throws.
                val lp = IndexFragment.getAblBar(fragment)?.layoutParams as ConstraintLayout.LayoutParams
                // The macro size is the screen width in pixels and 280 dp converted to pixels,
                // while loadAd receives the ad bar's layout width and height.
                IndexFragment.getTrackParams(fragment)["__REQ_WIDTH__"] = "${AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels}"
                IndexFragment.getTrackParams(fragment)["__REQ_HEIGHT__"] = "${280f.dp2px()}"
                loadAd(sspIndexHomeHeaderImage, lp.width, lp.height, AdsConfigAdListener(this@AdsConfigCallback))
            }
            else -> {}
        }


        // If mActivity is null, the safe call skips posting the runnable.
        fragment.mActivity?.runOnUiThread(AdShowRunnable(this@AdsConfigCallback))
    }

}
