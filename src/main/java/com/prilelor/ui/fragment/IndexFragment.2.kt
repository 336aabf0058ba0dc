package com.prilelor.ui.fragment

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.adapter.OrderListAdapter
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.utils.AdListener
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.dp2px
import com.prilelor.utils.loadAd
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

class IndexFragment : SuperFragment() {

    override fun isMvpView(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_index2
    }

    override fun initView(viewRoot: View) {
        super.initView(viewRoot)
        setDefaultLeftTitle("我的历史")
    }

    override fun initData() {
        refresh()
    }

    override fun refresh() {
        val type = arguments?.getString(TypeList.type)
        initPages(arrayOf(Constants.ORDERT_START, Constants.ORDERT_DONE), type, 10, InitPageCallback(type, listView, listView))

        val isShowBannerImmediately = Preferences.instance.getBoolean("SSP_INDEX_BANNER", false)
        // Once the user has closed the banner, a refresh only resets getUserClosedTime and does
        // not reload the ad.
        if (isUserClosed && isShowBannerImmediately) {
            getUserClosedTime = -1L
        }
        if (!isUserClosed && isShowBannerImmediately) {
            super.loadSSPBanner(BannerAdListener())
        }
    }

    inner class InitPageCallback(private val orderType: String?, private val listView: PullToLoadView, pullView: PullToLoadView)
        : PullCallbackImpl(pullView) {
        override fun requestData(page: Int, refresh: Boolean) {
            // Calls getOrderList by name with four String arguments: user id, order type, page
            // number as text and a fixed page size of "20".
            val api = (mActivity as BaseMvpActivity1<*, *>).invokeHttpApi(HttpApiService::class.java,
                    "getOrderList", arrayOf(String::class.java, String::class.java, String::class.java, String::class.java),
                    Preferences.instance.userId, orderType, "" + page, "20") as Observable<HttpResult<List<OrderBean>>>
            api.subscribe(RequestDataCallback(page, refresh))
        }

        inner class RequestDataCallback(private val page: Int, private val refresh: Boolean) : HttpResultCall<HttpResult<List<OrderBean>>>() {
            override fun onCompleted(t: HttpResult<List<OrderBean>>?) {
                val un = Constants.CURRENT_USER
                // With no current user, an existing list is emptied and loading ends. On a first
                // load there is no adapter yet, so the code falls through and builds one from the
                // response.
                if (un == null) {
                    val rc = listView.recyclerView
                    if (rc.adapter != null) {
                        (rc.adapter as HolderAdapter<OrderBean>).setListData(ArrayList(0))
                        finishLoading()
                        return
                    }
                }
                val adapter = buildAdapter(page, t?.data, OrderListAdapter::class.java, refresh)
                adapter?.setOnItemClickListener(OrderItemClickListener(this))
                val s = Preferences.instance.getString2("SSP_INDEX_HISTORY_TOP_RIGHT_TEXT", "")
                // An empty preference value means no top ad is requested.
                if (s.isNotEmpty())
                    loadAd(s, dp2px(16f), dp2px(16f), TopAdListener(adapter))
                val s2 = Preferences.instance.getString2("SSP_INDEX_HISTORY_BOTTOM_TEXT", "")
                if (s2.isNotEmpty())
                    loadAd(s2, 1000, dp2px(40f), BottomAdListener(adapter))
                // Ad requests are only started above, so loading finishes without waiting for
                // either ad.
                finishLoading()
            }
        }
    }

    inner class BannerAdListener : AdListener {
        override fun onAdResult(result: HttpResult<SspAdDto>?) {
            Logcat.logWithDefaultTag("showBanner:${result?.data}")
            // Only the first returned ad is shown and tracked.
            if (!result?.data?.ads.isNullOrEmpty()) {
                Logcat.logWithDefaultTag("IndexFragment --> size = ${result?.data?.ads?.size}")
                bottomAd = result?.data?.ads?.get(0)
                if (bottomAd != null) {
                    adsLayout?.also {
                        val adView = it.findViewById<ImageView>(R.id.banner_ssp_image)
                        context?.let { it1 ->
                            try {
                                ImageLoader.from(it1).loadUrl(bottomAd?.image, adView)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        it.findViewById<ImageView>(R.id.banner_ssp_close).setOnClickListener(CloseClickListener())
                        it.visibility = View.VISIBLE
                        it.setOnClickListener(BannerClickListener())
                        it.setOnTouchListener(BannerTouchListener())
                    }
                    // Impression URLs are reported in the background, and only when the ad lists
                    // any.
                    if (!bottomAd!!.pm.isNullOrEmpty()) {
                        GlobalScope.launch {
                            reportUrlsWithMacros(bottomAd!!.pm, bannerParams)
                        }
                    }
                }
            }
        }
    }

    inner class CloseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            adsLayout?.visibility = View.GONE
            //用于标识当前的IndexFragment被用户手动关闭过Banner
            isUserClosed = true
        }
    }

    inner class BannerClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (bottomAd != null) {
                GlobalScope.launch {
                    // Timestamp and banner size are filled in just before the click is handled, so
                    // they describe this click.
                    bannerParams["__TS__"] = System.currentTimeMillis().toString()
                    bannerParams["__WIDTH__"] = (v!!.right - v.left).toString()
                    bannerParams["__HEIGHT__"] = (v.bottom - v.top).toString()
                    context?.let { it1 ->
                        handleAdClick(it1, bottomAd, bannerParams)
                    }
                }
            } else Logcat.logWithDefaultTag("adDto = null")
        }
    }

    inner class BannerTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Records press and release points into bannerParams, which the click handler sends as
            // macro values with the ad click.
            when (event!!.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    bannerParams["__DOWN_X__"] = (event.x - v!!.left).toInt().toString()
                    bannerParams["__DOWN_Y__"] = (event.y - v.top).toInt().toString()
                }
                MotionEvent.ACTION_UP -> {
                    bannerParams["__UP_X__"] = (event.x - v!!.left).toInt().toString()
                    bannerParams["__UP_Y__"] = (event.y - v.top).toInt().toString()
                }
            }
            // Returning false leaves the event unconsumed, so the banner's click listener still
            // fires, after the up coordinates are stored.
            return false
        }
    }

}
