/*
 * Builds a news screen whose only page is a pull-to-load list, topped by a rotating image banner
 * that can mix news logos with ad images. loadData starts the list through InitNewsPullCallback.
 * On an IO coroutine it also fetches the first ten banner news items and passes them to
 * renderBanner with type 0. When the TYPE_5 preference is on, getInfo also gathers device details
 * and sends an ad request whose subscriber gets this fragment and type 2. renderBanner, the close
 * button and the page listener share bannerNews, adList, hasAd and deleteAdFlag. loadData needs
 * initView to have run first, since it dereferences pullView with !!.
 */
package com.prilelor.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AllToolsSubDto
import com.prilelor.model.dto.NewsBean
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.activity.AuthorActivity
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.MessageActivity
import com.prilelor.ui.activity.NewsDetail3Activity
import com.prilelor.ui.adapter.AllToolsSubAdapter
import com.prilelor.ui.adapter.RollPagerAdapter
import com.prilelor.ui.view.LocalImageHolderView
import com.prilelor.ui.widget.NoScrollViewPager
import com.prilelor.ui.widget.PullCallbackImpl2
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.Logcat
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.dp2px
import com.prilelor.utils.md5Hex
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable
import rx.Subscription

/**
 * 资讯
 */
@Layout(R.layout.fragment_information)
@SuppressLint("NonConstantResourceId")
class InformationFragment : SuperFragment(), ViewPager.OnPageChangeListener {

    /**
     * Only renderBanner type 1 sets this to true. onPageSelected never shows the close button
     * while it is false.
     */
    internal var hasAd = false
    /**
     * Close button inside the banner layout. It is hidden when created and on every loadData, and
     * only onPageSelected can show it.
     */
    private var closeView: ImageView? = null
    internal var bannerLayout: ConstraintLayout? = null//banner布局
    /**
     * Holds image URL strings set by renderBanner or the close handler. Each page is a
     * LocalImageHolderView built with the shared requestParams.
     */
    internal var banner: ConvenientBanner<String>? = null

    /**
     * Created in code rather than injected, and used as the single page of viewPager.
     */
    internal var pullView: PullToLoadView? = null
    private var pullCallback: PullCallbackImpl2? = null
    private var mActivity: FragmentActivity? = null

    @ViewIn(R.id.information_school)
    private var schoolText: TextView? = null

    @ViewIn(R.id.information_recyclerview)
    private var toolsRecycler: RecyclerView? = null

    @ViewIn(R.id.information_viewpager)
    private var viewPager: NoScrollViewPager? = null
    /**
     * Always holds exactly one view, pullView.
     */
    private var pageViews: MutableList<View>? = null

    /**
     * Once the close button is clicked this stays true, so onPageSelected keeps the button hidden
     * for the rest of this instance's life.
     */
    var deleteAdFlag = false

    // LocalImageHolderView 使用的宏参数
    internal val requestParams = HashMap<String, String>().apply {
        // The timestamp is taken once, when the fragment is constructed, not once per banner load.
        put("__TS__", System.currentTimeMillis().toString())
        // These size and touch keys start at -999 and nothing in this class changes them; only the
        // __REQ_ keys get real values, in initView.
        put("__WIDTH__", (-999).toString())
        put("__HEIGHT__", (-999).toString())
        put("__DOWN_X__", (-999).toString())
        put("__DOWN_Y__", (-999).toString())
        put("__UP_X__", (-999).toString())
        put("__UP_Y__", (-999).toString())
    }
    internal var newsList = mutableListOf<NewsBean>()
    private val toolItems = mutableListOf<AllToolsSubDto>()

    /**
     * News entries whose logos appear in the banner. renderBanner type 0 replaces them, and the
     * click listener reads them by banner position.
     */
    internal var bannerNews = mutableListOf<NewsBean>()
    /**
     * This class only reads this list. Every entry must have a non-null adDto, or renderBanner
     * type 0 throws on the !!.
     */
    internal var adList = mutableListOf<NewsBean>()
    /**
     * Kept so onDestroy can cancel the banner news request.
     */
    private var bannerSubscription: Subscription? = null

    /**
     * Every call to setData reloads the list, the banner and, when enabled, the ad and tool grid.
     */
    override fun setData(savedInstanceState: Bundle?) {
        loadData()
    }

    override fun initView() {
        mActivity = getMActivity()
        // Created here, so loadData must not run before initView.
        pullView = PullToLoadView(getMActivity())
        pageViews = ArrayList<View>(1).apply {
            add(pullView!!)
        }
        // The adapter pages over the one-element pageViews list.
        viewPager?.adapter = RollPagerAdapter(pageViews)
        // Inflated with no parent, so its layout params are set explicitly further down.
        bannerLayout = View.inflate(mActivity, R.layout.layout_convenientbanner, null) as ConstraintLayout
        banner = bannerLayout!!.findViewById(R.id.layout_conven)
        viewPager?.setNoScroll(false)
        closeView = bannerLayout?.findViewById(R.id.iv_close)
        closeView?.visibility = View.GONE
        // Clicking close sets deleteAdFlag, removes the first banner entry from the list the
        // banner already holds, then rebuilds the pages and the click listener from that same
        // shortened list.
        closeView?.setOnClickListener {
            deleteAdFlag = true
            val item = banner?.datas
            item?.removeAt(0)
            banner?.setPages(object : CBViewHolderCreator<Any> {
                override fun createHolder(): Any {
                    return LocalImageHolderView(0, requestParams)
                }
            }, item)
            banner?.setOnItemClickListener(object : OnItemClickListener {
                // The replacement listener copies bannerNews and opens the detail screen, passing
                // the news id, only when the entry at the clicked position has typeOfAd 0.
                override fun onItemClick(position: Int) {
                    val banners = mutableListOf<NewsBean>()
                    banners.addAll(bannerNews)
                    val bannerE = banners[position]
                    if (0 == bannerE.typeOfAd) {
                        Tracker.getInstance(getMActivity()?.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
                        startActivity(Intent(getMActivity(), NewsDetail3Activity::class.java)
                                .putExtra("newsId", bannerE.id)
                        )
                    }
                }
            })
            banner?.pageAdapter?.notifyDataSetChanged()
        }
        //初始化convenientbanner布局参数，主要是高度
        val bannerLp = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        // Screen width minus 16dp on each side. For example, 1080px at density 3 gives 1080 - 2 *
        // 48 = 984px.
        bannerLp.width = getScreenWH()[0] - (16F.dp2px() * 2)
        // 180dp is 540px at density 3.
        bannerLp.height = 180F.dp2px()
        bannerLayout?.layoutParams = bannerLp
        // These two keys join requestParams only here, after construction, so holders built before
        // initView would not see them.
        requestParams.put("__REQ_WIDTH__", resources.displayMetrics.widthPixels.toString())
        requestParams.put("__REQ_HEIGHT__", resources.displayMetrics.heightPixels.toString())
        // Shown once here and refreshed in onResume.
        schoolText?.text = Constants.tempSchoolName
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Called because renderBanner registers this fragment as the banner's page listener. The close
     * button shows only when an ad was rendered, it has not been closed, and position 0 is
     * selected; every other combination hides it.
     */
    override fun onPageSelected(position: Int) {
        if (hasAd) {
            if (deleteAdFlag) {
                closeView?.visibility = View.GONE
            } else if (position == 0) {
                closeView?.visibility = View.VISIBLE
            } else {
                closeView?.visibility = View.GONE
            }
        } else {
            closeView?.visibility = View.GONE
        }
    }

    /**
     * Pause and stop both halt auto-scrolling, and only onResume restarts it.
     */
    override fun onPause() {
        super.onPause()
        banner?.stopTurning()
    }

    override fun onResume() {
        super.onResume()
        // Advances the banner every 5000 ms and re-reads the school name, because
        // Constants.tempSchoolName may change while the fragment is away.
        banner?.startTurning(5000L)
        Logcat.logWithDefaultTag("schoolName==null?\t" + (schoolText == null) + "\tConstants.tempSchoolName=" + Constants.tempSchoolName)
        schoolText?.text = Constants.tempSchoolName
    }

    override fun onStop() {
        super.onStop()
        // Calling this again after onPause is harmless to the flow, since onResume always restarts
        // turning.
        banner?.stopTurning()
    }

    override fun onDestroy() {
        // Cancels only the banner news subscription. The ad subscription belongs to the host
        // presenter instead.
        bannerSubscription?.unsubscribe()
        bannerSubscription = null
        super.onDestroy()
    }

    @TrackClick(eventName = "系统消息", location = "发现", value = R.id.fragment_information_imessage)
    fun onclickIMessage(view: View) {
        // Without a logged-in user, this opens the login screen instead of messages.
        val intent = Intent(
                getMActivity(),
                if (Constants.CURRENT_USER == null) {
                    LoginActivity::class.java
                } else {
                    MessageActivity::class.java
                }
        )
        startActivity(intent)
    }

    @TrackClick(eventName = "学校认证", location = "发现", value = R.id.fragment_information_school_layout)
    fun onclickSchool(view: View) {
        // Opens the login screen when no user is set, otherwise the school authentication screen.
        val intent = Intent(
                getMActivity(),
                if (Constants.CURRENT_USER == null) {
                    LoginActivity::class.java
                } else {
                    AuthorActivity::class.java
                }
        )
        startActivity(intent)
    }

    @TrackClick(eventName = "学校认证", location = "发现", value = R.id.information_school_right_layout)
    fun onclickSchoolIcon(view: View) {
        // Same routing as onclickSchool, for the icon on the right side of the layout.
        val intent = Intent(
                getMActivity(),
                if (Constants.CURRENT_USER == null) {
                    LoginActivity::class.java
                } else {
                    AuthorActivity::class.java
                }
        )
        startActivity(intent)
    }

    /**
     * type is never sent to the server; it goes only to AdDataSubscriber to tell it where the
     * result belongs.
     */
    private fun requestAd(sIdOfAd: String, pgn: String, appname: String, appVersion: String, c2s: Int, ct: Int, ca: Int, devt: Int, ot: Int, ov: String, bd: String, model: String, ua: String, mac: String,
                             imei: String, imei_md5: String, oaid: String, android_id: String,
                             w: Int, h: Int, ppi: Int, width: Int, height: Int, v: String, type: Int) {
        Logcat.logWithDefaultTag("InformationFragment --> getAdData")
        // The reflective call needs the 24 classes in the first array to match the 24 values in
        // the second, one to one and in order (4 String, 5 Int, 9 String, 5 Int, 1 String). The
        // result subscription is handed to the Main2Activity presenter, so the host must be a
        // Main2Activity with a non-null presenter, or the cast or !! throws.
        val observable = HttpManage.invokeHttpApi(HttpApiService::class.java, "showAD", arrayOf(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, String::class.java), arrayOf(sIdOfAd, pgn, appname, appVersion, c2s, ct, ca,
                devt, ot, ov, bd, model, ua, mac, imei, imei_md5, oaid, android_id,
                w, h, ppi, width, height, v)) as Observable<HttpResult<SspAdDto>>
        (activity as Main2Activity).presenter!!.addSubscription(
                observable.subscribe(AdDataSubscriber(
                        this, type
                ))
        )
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getInfo(sIdOfAd: String, type: Int) {
        Logcat.logWithDefaultTag("InformationFragment --> getInfo")
        if (Preferences.getInstance().getBoolean("TYPE_5", false)) {
            val pgn = AppApplication.INSTANCE.packageName// 包名
            val app_name = AppApplication.INSTANCE.resources.getString(R.string.app_name)// 应用名
            // The version is a fixed string rather than read from the package.
            val app_version = "3.1.7"// 应用版本号
            val client_type = CommentUtils.getCT()// 上网方式
            val carrier_type = CommentUtils.getNetOperator()// 运营商
            val ov = Build.VERSION.RELEASE// 操作系统版本
            val brand = Build.MANUFACTURER ?: ""// 厂商/品牌
            // URL-encoded as UTF-8, so a model such as "Pixel 7" is sent as "Pixel+7".
            val model = URLEncoder.encode(Build.MODEL, "UTF-8") ?: ""// 手机型号
            val user_agent = AppApplication.User_Agent
            val android_id = AppApplication.SSP_AAID ?: ""
            val imei = AppApplication.imei ?: ""
            // An empty imei sends an empty hash rather than the MD5 of an empty string.
            val imei_md5 = if (imei.isEmpty()) {
                ""
            } else {
                imei.md5Hex()
            }
            val oaid = AppApplication.SSP_OAID ?: ""
            val mac_address =
                (AppApplication.INSTANCE.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress.uppercase() ?: ""
            // Screen size comes from the application context's display metrics, in pixels.
            val screen_width = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels
            val screen_height = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.heightPixels
            // 屏幕像素密度
            val ppi = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.densityDpi
            // The requested ad size is fixed at 720x1280, whatever the screen size.
            val ad_width = 720
            val ad_height = 1280
            val sdk_version = "1.2"
            requestAd(
                sIdOfAd,
                pgn,
                app_name,
                app_version,
                1,
                client_type,
                carrier_type,
                1,//device_type
                2,//os_type
                ov,
                brand,
                model,
                user_agent,
                mac_address,
                imei,
                imei_md5,
                oaid,
                android_id,
                screen_width,
                screen_height,
                ppi,
                ad_width,
                ad_height,
                sdk_version,
                type
            )
        }
    }

    /**
     * Hides the close button, optionally starts the ad request and tool grid, wires the news list
     * and fetches banner news.
     */
    fun loadData() {
        closeView?.visibility = View.GONE
        if (Preferences.getInstance().getBoolean("TYPE_5", false)) {
            // Requests the banner ad with type 2, using an empty slot id when the preference is
            // missing.
            getInfo(Preferences.getInstance().getString2("SSP_INDEX_FAXIAN_BANNER", ""), 2)
            // The tool grid appears only when the discovery-button slot id is non-empty. The four
            // items in four columns fill one row, but they are appended, so every later call adds
            // four more.
            if (Preferences.getInstance().getString2("SSP_INDEX_DISCOVERY_BUTTON", "")?.isNotEmpty() == true) {
                toolsRecycler!!.layoutManager = GridLayoutManager(activity, 4)
                toolItems.add(AllToolsSubDto("电商", R.drawable.icon_more_fun_1))
                toolItems.add(AllToolsSubDto("游戏", R.drawable.icon_more_fun_2))
                toolItems.add(AllToolsSubDto("阅读", R.drawable.icon_more_fun_3))
                toolItems.add(AllToolsSubDto("二手货", R.drawable.icon_more_fun_4))
                val params = toolsRecycler!!.layoutParams as ConstraintLayout.LayoutParams
                toolsRecycler!!.setPadding(0, 16F.dp2px(), 0, 16F.dp2px())
                toolsRecycler!!.adapter = AllToolsSubAdapter(activity!!, toolItems)
                toolsRecycler!!.visibility = View.VISIBLE
            }
        }
        pullView?.setLoadingColor(R.color.colorAccent)
        pullView?.recyclerView?.addOnScrollListener(NewsScrollListener())
        // The callback receives this fragment and pullView, and initLoad then triggers the first
        // load.
        pullCallback = InitNewsPullCallback(this, pullView!!)
        pullView?.setPullCallback(pullCallback!!)
        pullView?.initLoad()
        // Runs in GlobalScope on the IO dispatcher, so the coroutine is not tied to the fragment's
        // lifecycle. It returns without a request when the host is not a BaseMvpActivity1.
        GlobalScope.launch(Dispatchers.IO) {
            // Requests page 1 with 10 items of type 2.
            val params = ArrayMap<String, String>(3).apply {
                put("size", "10")
                put("type", "2")
                put("page", "1")
            }
            bannerSubscription = ((getMActivity() as? BaseMvpActivity1<*, *> ?: return@launch).invokeHttpApi(
                HttpApiService::class.java, "getNews",
                arrayOf(ArrayMap::class.java),
                arrayOf(params)
            ) as Observable<HttpResult<ArrayList<NewsBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<ArrayList<NewsBean>>>() {
                    override fun onResult(result: HttpResult<ArrayList<NewsBean>>?) {
                        // Only code "1000" renders the banner. Any other code, or a null result,
                        // hides the whole banner layout.
                        if ("1000" == result?.code) {
                            renderBanner(result.data, 0)
                        } else {
                            bannerLayout?.visibility = View.GONE
                        }
                    }
                })
        }
    }

    /**
     * For type 0, the list is the logos of newsList, with adList images put in front. For type 1,
     * it is the ad images of newsList followed by the logos already in bannerNews. Any other type
     * builds an empty list but still resets the pages.
     */
    internal fun renderBanner(newsList: List<NewsBean>, type: Int) {
        // An empty input leaves the current banner, bannerNews and hasAd untouched.
        if (newsList.isNullOrEmpty()) {
            return
        }
        val list = mutableListOf<String>()
        newsList.let {
            when (type) {
                0 -> {
                    it.forEach {
                        // Every logo must be non-null, or the !! throws.
                        list.add(it.logo!!)
                    }
                    bannerNews.clear()

                    bannerNews.addAll(it)
                    // Each ad is inserted at index 0, so ads end up reversed ahead of the logos:
                    // adList [A, B] with news [n1, n2] gives [B, A, n1, n2].
                    adList.forEach {
                        list.add(0, it.adDto!!.image)
                    }
                }
                1 -> {
                    it.forEach {
                        // bannerNews is not changed here, so ads [A] with bannerNews [n1, n2] give
                        // [A, n1, n2].
                        list.add(it.adDto?.image!!)
                    }
                    hasAd = true
                    Logcat.warn("广告列表大小1:${adList.size}")
                    bannerNews.forEach {
                        list.add(it.logo!!)
                    }
                }
            }
        }
        //设置数据源
        //自定义的图片加载
        banner?.setPages(object : CBViewHolderCreator<Any> {
            override fun createHolder(): Any {
                return LocalImageHolderView(0, requestParams)
            }
        }, list)
        // Registers onPageSelected, which drives the close button's visibility.
        banner?.setOnPageChangeListener(this)
        // PageClickListener receives this fragment and replaces any listener installed by the
        // close handler.
        banner?.setOnItemClickListener(PageClickListener(this))
        // 只有一张图片时不显示指示器
        if (list.size > 1) {
            // 显示指示器
            banner?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))
                    ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
        } else {
            // 不显示指示器
            banner?.setPageIndicator(intArrayOf())
        }
    }

    companion object {
        /**
         * Returns a new instance with no arguments bundle each time.
         */
        fun getInstance() = InformationFragment()
    }
}
