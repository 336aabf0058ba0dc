/*
 * Drives the home screen: a collapsing app bar whose titles cross-fade as it scrolls, an
 * auto-turning image carousel, a recommended-devices list and a news list. All of these reload on
 * pull-to-refresh and on every resume. getData is the hub: it first resolves a school id, from the
 * user's record when logged in or from the device location otherwise, then refreshes the
 * recommendation grid, whose load listener sends that id as parentId. Server responses are checked
 * by their code string, with "1000" as the main success path. Taps on recommended devices go
 * through a login check and may look up an existing order before falling back to the device detail
 * screen.
 */
package com.prilelor.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.util.ArrayMap
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.prilelor.R
import com.prilelor.activity.AppActivity
import com.prilelor.activity.DevicesListActivity
import com.prilelor.activity.FeedbackActivity
import com.prilelor.activity.LoginActivity
import com.prilelor.activity.NewsDetail2Activity
import com.prilelor.activity.NewsDetailActivity
import com.prilelor.activity.OrderActivity
import com.prilelor.activity.OrderDetails2Activity
import com.prilelor.activity.OrderDetailsActivity
import com.prilelor.activity.ZxingActivity
import com.prilelor.activity.getDeviceDetail
import com.prilelor.adapter.DevicesAdapter
import com.prilelor.adapter.DevicesUsedAdapter
import com.prilelor.adapter.InformationItemAdapter
import com.prilelor.constants.Constants
import com.prilelor.dto.LaundryBean
import com.prilelor.dto.NewsBean
import com.prilelor.dto.OrderBean
import com.prilelor.dto.SchoolDto
import com.prilelor.dto.SchoolUser
import com.prilelor.dto.TaskBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.ImageUtils
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.getDimenPx
import com.prilelor.utils.getResString
import com.prilelor.utils.showToast
import com.prilelor.utils.app.getScreenSize
import com.prilelor.utils.data.Preferences
import com.prilelor.view.bottombar.BottomLayout
import com.prilelor.widget.NoScrollLoadGridView

import org.tormevel.base.BaseApplication
import org.tormevel.base.annotation.InflateView
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.track.fragment.TrackFragment
import org.tormevel.ui.widget.adapter.HolderAdapter

import rx.Observable

/**
 * Inflated from fragment_index. Fields marked ViewIn are found in that layout. Fields marked
 * InflateView are separate layouts that this fragment attaches to rootLayout itself, or swaps into
 * listLayout.
 */
@Layout(R.layout.fragment_index)
class IndexFragment : TrackFragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * The collapsed title and the expanded title swap visibility and cross-fade in
     * onOffsetChanged; the pay row fades out as the bar collapses.
     */
    @ViewIn(R.id.tl_collapse)
    private var collapseTitleLayout: View? = null

    @ViewIn(R.id.tl_expand)
    private var expandTitleLayout: View? = null

    @ViewIn(R.id.v_pay)
    private var payLayout: View? = null

    /**
     * Scan-entry block that takes the recommendation grid's slot, index 1 of listLayout, when the
     * recommendation request returns neither 1000 nor 2000.
     */
    @InflateView(R.layout.layout_zxing)
    var mLayoutZing: View? = null
    @ViewIn(R.id.banner)
    private var banner: ConvenientBanner<String>? = null
    /**
     * Found inside listLayout and newsLayout in setData and setupNewsSection. Both layouts use the
     * id tab_page, so each lookup must be scoped to its own layout.
     */
    private var recommendGrid: NoScrollLoadGridView? = null
    private var newsGrid: NoScrollLoadGridView? = null
    private var deviceGrid: NoScrollLoadGridView? = null
    @ViewIn(R.id.swipeRefreshLayout)
    private var refreshLayout: SwipeRefreshLayout? = null
    @ViewIn(R.id.layout)
    private var rootLayout: LinearLayout? = null
    /**
     * Holds the recommendation section. Index 1 is shared by recommendGrid and mLayoutZing, so
     * only one of them is shown at a time.
     */
    @InflateView(R.layout.layout_list)
    private var listLayout: LinearLayout? = null
    @InflateView(R.layout.layout_index_news)
    private var newsLayout: View? = null
    private var indexText: TextView? = null

    @ViewIn(R.id.cancel_text)
    private var cancelText: TextView? = null

    @ViewIn(R.id.sumit)
    private var submitText: TextView? = null

    @ViewIn(R.id.abl_bar)
    private var appBarLayout: AppBarLayout? = null

    private var viewCache: HashMap<*, *>? = null

    /**
     * School id sent as parentId with recommendation requests and passed to DevicesListActivity.
     * It is set back to "0" before the logged-in school lookup and again when location fails.
     */
    private var schoolId = "0"
    /**
     * Maps the bar's scroll offset onto the title alphas. Example: totalScrollRange 300 and
     * verticalOffset -150 give abs 150, i1 = 150*255/300 = 127 and i2 = 128. Since 150 > 100, the
     * expanded title is GONE and the collapsed one is VISIBLE. The alphas come out near 0.50 each,
     * and the pay alpha is (300-150)/300.0 = 0.5.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val abs = Math.abs(verticalOffset)
        val totalScrollRange = appBarLayout.totalScrollRange
        // Integer arithmetic, so i1 and i2 always sum to 255 and both stay in 0..255 while abs is
        // within the scroll range.
        val i1 = abs * 255 / totalScrollRange
        val i2 = 255 - abs * 255 / totalScrollRange
        // The visibility switch happens at one third of the range, while the alpha fade runs
        // across the whole range.
        expandTitleLayout?.visibility = if (abs > totalScrollRange / 3) View.GONE else View.VISIBLE
        collapseTitleLayout?.visibility = if (abs > totalScrollRange / 3) View.VISIBLE else View.GONE
        expandTitleLayout?.alpha = i2.toFloat() / 255
        collapseTitleLayout?.alpha = i1.toFloat() / 255
        payLayout?.alpha = ((totalScrollRange - abs) / (totalScrollRange * 1.0)).toFloat()
    }


    /**
     * Loads the carousel images from getTask, passing the fixed arguments "1", "1000", "1" and the
     * user id. It then rebuilds the banner pages and their click handling from the same response
     * list.
     */
    private fun getCarousel() {
        ((activity as AppActivity).requestHttpNo(HttpApiService::class.java, "getTask",
                arrayOf(String::class.java, String::class.java, String::class.java, String::class.java),
                "1", "1000", "1", Preferences.getInstance().getUserId())
                as Observable<HttpResult<List<TaskBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<*>>(activity!!.applicationContext) {
                    override fun onCompleted(t: HttpResult<*>?) {
                        if ("1000" == t?.code) {
                            val mLinkList = ArrayList<String>()
                            val dtolist = t?.data
                            if (dtolist != null) {
                                // Keeps the image list in the same order as t.data, so a banner
                                // position can index straight back into the response in
                                // onItemClick.
                                for (b in t?.data as List<TaskBean>) {
                                    // Any task whose image is null throws here, before setPages
                                    // runs.
                                    mLinkList.add(b.image!!)
                                }
                            }
                            val convenientBanner = banner!!.setPages(CarouselHolderCreator.instance, mLinkList)
                            convenientBanner.setOnItemClickListener(object : OnItemClickListener {
                                override fun onItemClick(position: Int) {
                                    // Reads the list captured from this response, so each click
                                    // uses the data the pages were built from, even after a later
                                    // reload.
                                    val taskBean = (t?.data!! as List<TaskBean>)[position]
                                    val url = (t?.data!! as List<TaskBean>)[position].redirectAddress
                                    // A task with an empty redirect address is not clickable. Of
                                    // redirectType values, only 1 and 4 do anything.
                                    if (!TextUtils.isEmpty(url)) {
                                        when (taskBean.redirectType) {
                                            1 -> {
                                                Tracker.getInstance(activity!!.applicationContext).trackMethodInvoke("首页", "跳转资讯详情界面")
                                                // For type 1, the redirect address is passed through
                                                // as the news id.
                                                startActivity(Intent(activity, NewsDetail2Activity::class.java).putExtra("newsId", (t?.data!! as List<TaskBean>)[position].redirectAddress))
                                            }
                                            4 -> {
                                                Tracker.getInstance(activity!!.applicationContext).trackMethodInvoke("首页", "跳转外部链接")
                                                val intent = Intent("android.intent.action.VIEW")
                                                // 没有协议头时补上 http:// 再用浏览器打开
                                                if (url!!.startsWith("https://") || url.startsWith("http://")) {
                                                    intent.data = Uri.parse(url)
                                                } else {
                                                    intent.data = Uri.parse("http://$url")
                                                }
                                                this@IndexFragment.startActivity(intent)
                                            }
                                        }
                                    }
                                }
                            })
                            // Page dots are shown only when there are at least two images. With
                            // zero or one image, an empty indicator array is set.
                            if (mLinkList.size > 1) {
                                convenientBanner.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                            } else {
                                convenientBanner.setPageIndicator(intArrayOf())
                            }
                        }
                    }
                })
    }

    /**
     * Anonymous path: asks product$school for the school nearest the last BaiDu location. It stops
     * the refresh spinner, then always refreshes the recommendation grid, even when the response
     * code is not 1000.
     */
    private fun getProductSchool() {
        var hashMap = ArrayMap<String, Any>(2)
        hashMap.put("longitude", LocationUtils.BaiDuLocation.location.lontitude)
        hashMap.put("latitude", LocationUtils.BaiDuLocation.location.latitude)
        ((activity as AppActivity).requestHttpNo(HttpApiService::class.java, "product\$school",
                arrayOf(ArrayMap::class.java), hashMap)
                as Observable<HttpResult<SchoolDto>>)
                .subscribe(object : HttpResultCall<HttpResult<SchoolDto>>(activity) {
                    override fun onCompleted(t: HttpResult<SchoolDto>?) {
                        refreshLayout?.isRefreshing = false
                        if ("1000" == t?.code) {
                            // On code 1000, data is assumed non-null; a null data throws here.
                            val school = t.data!!
                            schoolId = school.id.toString() + ""
                            submitText?.text = school.showName
                            deviceGrid?.refresh()
                            // When location failed, the school name from the response is replaced
                            // and schoolId returns to "0". The device grid has already been
                            // refreshed with the returned id.
                            if (!LocationUtils.BaiDuLocation.location.locateSuccess) {
                                submitText?.text = "定位失败"
                                schoolId = "0"
                            }
                        }
                        recommendGrid?.refresh()
                    }

                })
    }

    /**
     * Logged-in path: fetches the user's school by user id. On any code other than 1000, it falls
     * back to the location-based lookup, which also triggers the recommendation refresh.
     */
    private fun getUserSchool() {

        // Cleared first, so a recommendation load that fires before this response arrives sends
        // "0" rather than the previous school.
        schoolId = "0"
        ((activity as AppActivity).requestHttpNo(HttpApiService::class.java, "product\$school",
                arrayOf(String::class.java), Preferences.getInstance().getUserId())
                as Observable<HttpResult<SchoolUser>>)
                .subscribe(object : HttpResultCall<HttpResult<SchoolUser>>(activity!!.applicationContext) {
                    override fun onCompleted(t: HttpResult<SchoolUser>?) {
                        refreshLayout?.isRefreshing = false
                        if ("1000" == t?.code) {
                            val school = t.data!!
                            schoolId = "${school.schoolId}"
                            submitText!!.text = school.schoolName
                            deviceGrid?.refresh()
                            // Refreshed only after schoolId is updated, so any load this starts
                            // sends the new parentId.
                            recommendGrid!!.refresh()
                        } else {
                            getProductSchool()

                        }
                    }

                })

    }


    private fun setupRecommendSection() {
        // The load listener builds one recommendation request per page. Example: page 1 asks for 3
        // items and page 2 asks for 5, with location, schoolId as parentId and, when logged in,
        // the user id.
        recommendGrid!!.setLoadMoreListener(NoScrollLoadGridView.LoadMoreListener { maxPage ->
            val hashMap = ArrayMap<String, Any>()
            hashMap.put("longitude", LocationUtils.BaiDuLocation.location.lontitude)
            hashMap.put("latitude", LocationUtils.BaiDuLocation.location.latitude)

            hashMap.put("page", "" + maxPage)
            hashMap.put("size", if (maxPage == 1) "3" else "5")
            if (Constants.CURRENT_USER != null) {
                hashMap.put("userId", Preferences.getInstance().getUserId())
            }
            hashMap.put("parentId", schoolId)

            ((activity as AppActivity).requestHttpNo(HttpApiService::class.java, "product\$recommend",
                    arrayOf(ArrayMap::class.java), hashMap)
                    as Observable<HttpResult<List<LaundryBean>>>)
                    .subscribe(object : HttpResultCall<HttpResult<*>>(activity) {
                        override fun onCompleted(t: HttpResult<*>?) {
                            // Ends the grid's loading state before the response is checked, so it
                            // ends on failure too.
                            recommendGrid?.loadComplete()
                            if ("1000" != t?.code && "2000" != t?.code) {
                                // 没有推荐结果时改为显示扫码入口
                                listLayout?.removeView(recommendGrid)
                                listLayout?.removeView(mLayoutZing)
                                mLayoutZing
                                        ?.findViewById<TextView>(R.id.zxing)
                                        ?.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                onclickIZxing(view!!)
                                            }
                                        })
                                listLayout?.addView(mLayoutZing, 1, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                            } else {
                                listLayout?.removeView(mLayoutZing)
                                // Re-adds the grid at index 1 only if an earlier failure removed
                                // it, keeping it above newsLayout's section order within
                                // listLayout.
                                if (listLayout?.indexOfChild(recommendGrid) == -1 || recommendGrid?.parent == null) {
                                    listLayout?.addView(recommendGrid, 1)
                                }
                                indexText?.setText(R.string.recommendforyou)
                                // Code 1000 binds DevicesAdapter and code 2000 binds
                                // DevicesUsedAdapter. Both route taps to handleLaundryClick.
                                if ("1000" == t?.code) {
                                    (recommendGrid?.bindData(DevicesAdapter::class.java, t?.data as List<*>?) as DevicesAdapter)?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<LaundryBean> {
                                        override fun onItemClick(view: View?, obj: LaundryBean?, position: Int) {

                                            if (obj is LaundryBean) {
                                                handleLaundryClick(obj)
                                            }

                                        }

                                    })
                                }
                                if ("2000" == t?.code) {
                                    (recommendGrid?.bindData(DevicesUsedAdapter::class.java, t?.data as List<*>?) as DevicesUsedAdapter)?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<LaundryBean> {
                                        override fun onItemClick(view: View?, obj: LaundryBean?, position: Int) {

                                            if (obj is LaundryBean) {
                                                handleLaundryClick(obj)

                                            }

                                        }

                                    })
                                }
                            }
                        }
                    })
        })
    }

    /**
     * Wires up views once the layout exists: it sizes the banner, attaches the two inflated
     * sections, installs both load listeners and sets up pull-to-refresh. Requests start later,
     * from onResume.
     */
    override fun setData(saveState: Bundle?) {

        appBarLayout?.addOnOffsetChangedListener(this)
        val mLayoutParams = banner!!.layoutParams as LinearLayout.LayoutParams
        mLayoutParams.width = getScreenSize(activity!!)[0]
        // Height is kept at 284/667 of the width. Example: a 1080 px screen gives 1080*284/667 =
        // 459 px, after integer division.
        mLayoutParams.height = mLayoutParams.width * 284 / 667
        banner?.layoutParams = mLayoutParams
        recommendGrid = listLayout?.findViewById<NoScrollLoadGridView>(R.id.tab_page)
        indexText = listLayout?.findViewById<TextView>(R.id.tab_index)
        val sxhool = listLayout?.findViewById<TextView>(R.id.sxhool)
        sxhool?.setVisibility(View.VISIBLE)
        sxhool?.text = "附近"
        sxhool?.run {
            paint?.run {
                // Replaces all paint flags with the underline flag, so any flags set earlier on
                // this paint are dropped.
                flags = Paint.UNDERLINE_TEXT_FLAG
            }
        }
        recommendGrid?.isFocusable = false
        // Automatic paging is off, so recommendations load only through refresh calls made after
        // the school is resolved.
        recommendGrid?.setLoadMoreEnabled(false)
        deviceGrid?.isFocusable = false
        // Order of addView sets the screen order: the recommendation section above the news
        // section.
        rootLayout?.addView(listLayout)
        rootLayout?.addView(newsLayout)
        // Listeners are installed here, before onResume calls getData, so the first refreshes have
        // a listener to call.
        setupRecommendSection()
        setupNewsSection()
        refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }

        })
        cancelText?.setText(getResString(R.string.app_name))
        cancelText?.setVisibility(View.VISIBLE)
        submitText?.setVisibility(View.VISIBLE)
        val drawable = ImageUtils.getTintDrawable(R.mipmap.icon_address, Color.WHITE)
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        submitText?.setCompoundDrawables(drawable, null, null, null)
        submitText?.setCompoundDrawablePadding(getDimenPx(R.dimen.px_3))
        submitText?.setTextColor(Color.WHITE)
        // Opens the device list with deviceType "1" and whatever schoolId holds at tap time, which
        // may still be "0".
        sxhool?.setOnClickListener {
            startActivity(Intent(BaseApplication.getApplication(), DevicesListActivity::class.java)
                    .putExtra("deviceType", "1").putExtra("mSchoolId", schoolId))
        }

    }

    /**
     * Sets up the news list and its "see more" link, which switches the activity's bottom bar to
     * the favorites tab. This relies on the host activity containing a bottomBar.
     */
    private fun setupNewsSection() {
        newsGrid = newsLayout?.findViewById<NoScrollLoadGridView>(R.id.tab_page)

        newsLayout?.findViewById<TextView>(R.id.see_more)?.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity!!.findViewById<BottomLayout>(R.id.bottomBar).selectTab(R.id.tab_favorites)
                }
            })
        }
        newsGrid?.setLoadMoreEnabled(false)
        // Always asks for page 1 with 10 items, sort "2" and type "1". The maxPage argument is
        // ignored, so each refresh reloads the same first page.
        newsGrid?.setLoadMoreListener(NoScrollLoadGridView.LoadMoreListener { maxPage ->
            val hashMap = ArrayMap<String, Any>(4)
            hashMap.put("size", "10")
            hashMap.put("sort", "2")
            hashMap.put("type", "1")
            hashMap.put("page", "1")
            ((activity as AppActivity).requestHttpNo(HttpApiService::class.java, "getNews",
                    arrayOf(ArrayMap::class.java), hashMap)
                    as Observable<HttpResult<ArrayList<NewsBean>>>)
                    .subscribe(object : HttpResultCall<HttpResult<ArrayList<NewsBean>>>(null) {
                        override fun onCompleted(t: HttpResult<ArrayList<NewsBean>>?) {
                            if ("1000" == t?.code) {

                                (newsGrid?.bindData(InformationItemAdapter::class.java, t?.data) as InformationItemAdapter)?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<NewsBean> {
                                    override fun onItemClick(view: View?, b: NewsBean, position: Int) {

                                        Tracker.getInstance(activity!!.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
                                        startActivity(Intent(activity, NewsDetailActivity::class.java).putExtra("newsId", b.id))
                                    }

                                })
                            }
                            // Called after the code check, so the grid leaves its loading state
                            // whether or not data was bound.
                            newsGrid?.loadComplete()
                        }
                    })
        })
    }

    /**
     * Full reload, triggered by pull-to-refresh and by onResume. It refreshes news and resolves
     * the school (which refreshes recommendations), then reloads the carousel. The spinner is
     * stopped by whichever school request completes.
     */
    private fun getData() {
        Tracker.getInstance(activity!!.applicationContext).trackMethodInvoke("首页", "下拉刷新")
        refreshLayout?.setRefreshing(true)
        newsGrid?.refresh()
        // The login state picks the school source: the user's stored school, or the nearest school
        // by location.
        if (Constants.CURRENT_USER == null) {
            getProductSchool()
        } else {
            getUserSchool()
        }
        getCarousel()
    }

    /**
     * Reloads everything on every resume, so data changed in screens opened from here appears on
     * return. The banner then auto-turns every 10000 ms.
     */
    override fun onResume() {
        super.onResume()
        refreshLayout?.setRefreshing(true)
        getData()
        banner!!.startTurning(10000)
    }

    /**
     * Pairs with startTurning in onResume, so the banner does not keep turning while the fragment
     * is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        banner!!.stopTurning()
    }

    private fun showLaundryDetail(b: LaundryBean) {
        Tracker.getInstance(activity!!.applicationContext).trackMethodInvoke("首页", "跳转洗衣详情页")
        // The device id is required; a null id throws before the detail request.
        getDeviceDetail(b.id!!, activity as AppActivity)
    }

    /**
     * Anonymous users go to login. For logged-in users with washStatus 3 or 1, it first asks
     * order$recommendOrder for an order on this device. For other statuses, or when no order comes
     * back, it opens the device detail.
     */
    private fun handleLaundryClick(b: LaundryBean) {
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(activity, LoginActivity::class.java))
        } else {
            if (b.washStatus == 3 || b.washStatus == 1) {
                ((activity as AppActivity).requestHttpNo(HttpApiService::class.java, "order\$recommendOrder",
                        arrayOf(String::class.java, String::class.java), Preferences.getInstance().getUserId(), b.id!!)
                        as Observable<HttpResult<OrderBean>>)
                        .subscribe(object : HttpResultCall<HttpResult<OrderBean>>(activity!!.applicationContext) {
                            override fun onCompleted(t: HttpResult<OrderBean>?) {
                                if ("1000" == t?.code && t?.data != null) {
                                    Tracker.getInstance(activity!!.applicationContext).trackMethodInvoke("首页", "跳转订单详情页")
                                    // processType 1 selects OrderDetailsActivity; every other
                                    // value, including null, selects OrderDetails2Activity.
                                    val detailsClass = if (t?.data != null && t?.data?.processType == 1) OrderDetailsActivity::class.java else OrderDetails2Activity::class.java
                                    startActivity(Intent(activity, detailsClass).putExtra("mOrderId", t?.data?.id))
                                } else {
                                    showLaundryDetail(b)
                                }

                            }

                        })

            } else {
                showLaundryDetail(b)
            }
        }

    }

    /**
     * Scan, feedback and order actions share one pattern: anonymous users are sent to
     * LoginActivity instead of the target screen.
     */
    @TrackClick(R.id.zxing)
    private fun onclickZxing(view: View) {
        startActivity(Intent(activity, if (Constants.CURRENT_USER == null) LoginActivity::class.java else ZxingActivity::class.java))
    }

    @TrackClick(R.id.i_zxing)
    fun onclickIZxing(view: View) {
        onclickZxing(view)
    }

    @TrackClick(R.id.feek)
    private fun onclickFeek(view: View) {
        onclickIFeek(view)
    }

    @TrackClick(R.id.i_feek)
    private fun onclickIFeek(view: View) {
        startActivity(Intent(activity, if (Constants.CURRENT_USER == null) LoginActivity::class.java else FeedbackActivity::class.java))
    }

    @TrackClick(R.id.order)
    private fun onclickOrder(view: View) {
        startActivity(Intent(activity, if (Constants.CURRENT_USER == null) LoginActivity::class.java else OrderActivity::class.java))
    }

    @TrackClick(R.id.i_order)
    private fun onclickIOrder(view: View) {
        startActivity(Intent(activity, if (Constants.CURRENT_USER == null) LoginActivity::class.java else OrderActivity::class.java))
    }

    /**
     * Both money entries only show a toast and open nothing.
     */
    @TrackClick(R.id.money)
    private fun onclickMoney(view: View) {
        showToast("攻城狮正在努力开发中...")
    }

    @TrackClick(R.id.i_money)
    private fun onclickIMoney(view: View) {
        showToast("攻城狮正在努力开发中...")
    }

    /**
     * Empties viewCache if it was ever created; onDestroyView calls it.
     */
    fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
