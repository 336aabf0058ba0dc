/*
 * Builds a screen with a pull-to-load list inside a view pager, a four-cell icon grid and an
 * auto-turning image banner, and fills the banner from network data. setData calls loadNews, which
 * sends an ad request through requestAd and requestAdFromServer, starts a news request on an IO
 * coroutine, and then sets up the pull-to-load list. updateBanner merges the two shared lists,
 * news and ads, so each refresh shows items from both. The params map carries timestamp,
 * placeholder and screen-size values into every banner image holder. The lifecycle overrides start
 * and stop banner turning and end the news subscription.
 */
package com.prilelor.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.google.android.material.tabs.TabLayout
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AllToolsSubDto
import com.prilelor.model.dto.NewsBean
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.adapter.AllToolsSubAdapter
import com.prilelor.ui.adapter.RollPagerAdapter
import com.prilelor.ui.view.FeedbackView
import com.prilelor.ui.view.LocalImageHolderView
import com.prilelor.ui.widget.NoScrollViewPager
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.Logcat
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.md5Hex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable
import rx.Subscription
import java.net.URLEncoder

@Layout(R.layout.fragment_information_backup)
@SuppressLint("NonConstantResourceId")
class InformationFragmentBackup : SuperFragment() {

    /**
     * Created in initView and configured in loadNews, so initView must run before loadNews
     * dereferences it with !!.
     */
    internal var loadView: PullToLoadView? = null
    private var pullCallback: PullCallbackImpl? = null

    /**
     * lateinit: onActivityResult reads it, so it throws if called before initView assigns it.
     */
    private lateinit var mFeedViews: FeedbackView

    @ViewIn(R.id.titleView)
    private var titleView: View? = null

    @ViewIn(R.id.information_recyclerview)
    private var recyclerView: RecyclerView? = null

    //轮播图
    internal var banner: ConvenientBanner<String>? = null

    @ViewIn(R.id.main_viewpager)
    private var viewPager: NoScrollViewPager? = null

    @ViewIn(R.id.main_tab)
    private var tabLayout: TabLayout? = null

    private var activity: FragmentActivity? = null

    /**
     * Pages for the view pager; initView puts loadView in as its only page.
     */
    private var views: MutableList<View>? = null
    /**
     * Handed to each LocalImageHolderView that updateBanner creates; the init block seeds it, and
     * initView adds the request width and height.
     */
    internal val params: HashMap<String, String> = HashMap()

    internal var newsItems: MutableList<NewsBean> = mutableListOf()

    /**
     * Latest news items; updateBanner replaces this list for type 0 and reads it for type 1.
     */
    internal var news: MutableList<NewsBean> = mutableListOf()
    /**
     * Latest ad items; updateBanner replaces this list for type 1 and reads it for type 0.
     */
    internal var ads: MutableList<NewsBean> = mutableListOf()

    /**
     * Kept so onDestroy can unsubscribe from the news request.
     */
    private var newsSubscription: Subscription? = null

    companion object {
        fun getInstance(): InformationFragmentBackup {
            return InformationFragmentBackup()
        }
    }

    /**
     * Runs at construction, so __TS__ records when the fragment was created, not when a request is
     * made.
     */
    init {
        // 时间戳 毫秒
        params["__TS__"] = System.currentTimeMillis().toString()
        params["__WIDTH__"] = "-999"
        params["__HEIGHT__"] = "-999"
        params["__DOWN_X__"] = "-999"
        params["__DOWN_Y__"] = "-999"
        params["__UP_X__"] = "-999"
        params["__UP_Y__"] = "-999"
    }

    override fun initView() {
        activity = getMActivity()

        // Sets the title view's height to the status bar height, which keeps the content below it
        // clear of the status bar.
        titleView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtil.getStatusHeight())

        loadView = PullToLoadView(getMActivity())
        mFeedViews = FeedbackView(getMActivity())
        views = ArrayList(1)
        views?.add(loadView!!)
        viewPager?.adapter = RollPagerAdapter(views)
        banner = ConvenientBanner(getMActivity())
        viewPager?.setNoScroll(false)
        tabLayout?.visibility = View.GONE
        // The banner has a 2:1 shape: on a 1080-pixel-wide screen the width is 1080 and the height
        // is 540.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.width = getScreenWH()[0]
        params.height = params.width / 2
        Logcat.d("params.width = " + params.width + "\t" + "params.height = " + params.height);
        banner?.layoutParams = params
        // The this. prefix is needed because the local val params above shadows the field.
        this.params["__REQ_WIDTH__"] = resources.displayMetrics.widthPixels.toString()
        this.params["__REQ_HEIGHT__"] = resources.displayMetrics.heightPixels.toString()

        //recyclerView
        val recyclerView = this.recyclerView!!
        // Four columns, so the four entries below fill exactly one row.
        recyclerView.layoutManager = GridLayoutManager(getActivity(), 4)
        val mData = ArrayList<AllToolsSubDto>()
        mData.add(AllToolsSubDto("电商", R.drawable.icon_more_fun_1))
        mData.add(AllToolsSubDto("游戏", R.drawable.icon_more_fun_2))
        mData.add(AllToolsSubDto("阅读", R.drawable.icon_more_fun_3))
        mData.add(AllToolsSubDto("二手货", R.drawable.icon_more_fun_4))
        val adapter = AllToolsSubAdapter(getActivity()!!, mData)
        recyclerView.adapter = adapter
    }

    /**
     * 请求广告
     *
     * @param pos         广告位
     * @param pgn         包名
     * @param appname     应用名称
     * @param appVersion  应用版本号
     * @param c2s         连接类型
     * @param devt        设备类型
     * @param ot          操作系统类型
     * @param ov          操作系统版本
     * @param bd          设备制造商
     * @param model       设备型号
     * @param mac         Mac地址
     * @param imei_md5    imei的md5
     * @param oaid        OAID
     * @param ppi         像素密度
     */
    fun requestAdFromServer(pos: String,
                            pgn: String,
                            appname: String,
                            appVersion: String,
                            c2s: Int,
                            ct: Int,
                            ca: Int,
                            devt: Int,
                            ot: Int,
                            ov: String,
                            bd: String,
                            model: String,
                            ua: String,
                            mac: String,
                            imei: String,
                            imei_md5: String,
                            oaid: String,
                            android_id: String,
                            w: Int,
                            h: Int,
                            ppi: Int,
                            width: Int,
                            height: Int,
                            v: String,
                            type: Int) {
            Logcat.d("InformationFragment --> getAdData")
            // invokeApi takes the service method name and two parallel arrays; the types array
            // must match the values array in count (24) and order. The type argument is not sent
            // and only reaches the subscriber.
            val webService = HttpManage.invokeApi(HttpApiService::class.java, "showAD",
                    arrayOf(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.java,
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java, Int::class.java,
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java, String::class.java),
                    arrayOf(pos, pgn, appname, appVersion, c2s,
                            ct, ca, devt, ot, ov, bd, model,
                            ua, mac, imei, imei_md5, oaid, android_id,
                            w, h, ppi, width, height, v))
            // The generic cast is unchecked at runtime. The resulting subscription is handed to
            // the Main2Activity presenter, which requires the host activity to be a Main2Activity.
            val observable = webService as Observable<HttpResult<SspAdDto>>
            (getActivity() as Main2Activity).presenter!!
                    .addSubscription(observable.subscribe(GetAdDataSubscriber(this@InformationFragmentBackup, type)))
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun requestAd(sIdOfAd: String, type: Int) {
        Logcat.d("InformationFragment --> getInfo")
        // Unless the TYPE_5 preference is true (it defaults to false), no ad request is made at
        // all.
        if (!Preferences.getInstance().getBoolean("TYPE_5", false)) {
            return
        }
        val pgn = AppApplication.INSTANCE.packageName
        val appname = AppApplication.INSTANCE.resources.getString(R.string.app_name)
        val appVersion = "3.1.7"
        val c2s = 1
        val ct = CommentUtils.getCT()
        val ca = CommentUtils.getNetOperator()
        val devt = 1
        val ot = 2
        val ov = android.os.Build.VERSION.RELEASE
        val bd = android.os.Build.MANUFACTURER ?: ""
        // Encoding a model name with spaces, for example "Pixel 6", gives "Pixel+6".
        val model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8") ?: ""
        val ua = AppApplication.user_Agent
        val androidId: String = AppApplication.SSP_AAID ?: ""
        val imei: String = AppApplication.imei ?: ""
        val md5imei = imei.md5Hex()
        val oaid: String = AppApplication.SSP_OAID ?: ""
        // Reads the MAC address from the current Wi-Fi connection and sends it in upper case.
        val wifiManager = AppApplication.INSTANCE.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val macAddress = wifiInfo.macAddress
        val mac = macAddress.toUpperCase() ?: ""
        val screenWidth = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels
        val screenHeight = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.heightPixels
        // densityDpi is an integer bucket such as 440, sent as ppi.
        val ppi = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.densityDpi
        // These fixed sizes are sent in addition to the measured screen size `screenWidth` x
        // `screenHeight`.
        val adWidth = 720
        val adHeight = 1280
        val v = "1.2"
        // Arguments are positional: screenWidth and screenHeight become w and h, while adWidth and
        // adHeight become width and height.
        requestAdFromServer(sIdOfAd, pgn, appname, appVersion, c2s, ct, ca, devt, ot, ov, bd, model,
            ua, mac, imei, md5imei, oaid, androidId, screenWidth, screenHeight, ppi, adWidth, adHeight, v, type)

    }

    /**
     * 加载新闻数据
     */
    fun loadNews() {
        // The ad request is independent of the news request; it goes out first under slot "11268"
        // with type 2.
        requestAd("11268", 2)
            // The coroutine runs in GlobalScope, so it is not tied to the fragment;
            // newsSubscription lets onDestroy end the Rx subscription.
            GlobalScope.launch (Dispatchers.IO) {
                // Asks for the first page of ten items of type 2.
                val params = ArrayMap<String, String>(3)
                params["size"] = "10"
                params["type"] = "2"
                params["page"] = "1"
                newsSubscription = ((getMActivity() as BaseMvpActivity1<*, *>).invokeHttpApi(HttpApiService::class.java, "getNews", arrayOf(params::class.java), arrayOf(params))
                        as Observable<HttpResult<ArrayList<NewsBean>>>)
                        .subscribe(object : HttpResultCall<HttpResult<ArrayList<NewsBean>>>() {

                            override fun onResult(result: HttpResult<ArrayList<NewsBean>>?) {
                                // Only code "1000" updates the banner; a null result or any other
                                // code leaves it unchanged. The data is treated as news (type 0).
                                if ("1000" == result?.code) {
                                    updateBanner(result.data, 0)
                                }
                            }

                        })
            }
        // List setup runs right after the coroutine is launched, without waiting for the news
        // response; initLoad starts the first load through the pull callback.
        loadView?.setLoadingColor(R.color.colorAccent)
        loadView?.recyclerView?.addOnScrollListener(InitNewsScrollListener())
        loadView?.recyclerView?.addItemDecoration(SimplePaddingDecoration(R.dimen.px_1))
        pullCallback = InitNewsPullCallback(this@InformationFragmentBackup, loadView!!)
        loadView?.setPullCallback(pullCallback)
        loadView?.initLoad()
    }

    /**
     * Rebuilds the whole banner from the new data plus the stored other list. With 3 news items
     * stored and 2 new ads (type 1), the banner shows the 2 ad logos followed by the 3 news logos,
     * 5 pages in total. A type other than 0 or 1 shows only the new data and leaves both lists
     * unchanged.
     */
    fun updateBanner(data: List<NewsBean>, type: Int) {
        // An empty list returns early, so the current banner and both stored lists stay as they
        // were.
        if (data.isNullOrEmpty()) {
            return
        }

        val banners = mutableListOf<String>()
        // The new items come first and use their logo for both types; !! throws if any item has no
        // logo.
        banners.addAll(data.map { it.logo!! })

        when(type) {
            0 -> {
                news.clear()
                news.addAll(data)
                // For news, ad pages use adDto.image rather than logo, and !! throws if any stored
                // ad lacks an adDto.
                banners.addAll(ads.map { it.adDto!!.image })
            }
            1 -> {
                ads.clear()
                ads.addAll(data)
                banners.addAll(news.map { it.logo!! })
            }
        }
        // Every page gets a LocalImageHolderView that shares the same params map.
        banner?.setPages(object : CBViewHolderCreator<Any> {
            override fun createHolder(): Any {
                return LocalImageHolderView(0, params)
            }

        }, banners)
        // The click listener is set again on each rebuild.
        banner?.setOnItemClickListener(BannerPageListener(this@InformationFragmentBackup))
        // The indicator dots appear only when there are at least two pages; a single page gets an
        // empty indicator.
        if (banners.size > 1) {
            //设置指示器及其位置
            banner?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))
                ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
        }
        else {
            banner?.setPageIndicator(intArrayOf())
        }
    }

    /**
     * The feedback list reloads after any activity result, whatever the request and result codes
     * are.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mFeedViews.list?.initLoad()
    }

    override fun onPause() {
        super.onPause()
        // Stopping here and in onStop, and restarting in onResume, keeps the banner turning only
        // while the fragment is resumed.
        banner?.stopTurning()
    }

    override fun onResume() {
        super.onResume()
        // Turns to the next page every 5000 ms.
        banner?.startTurning(5000)
    }

    override fun onStop() {
        super.onStop()
        banner?.stopTurning()
    }

    override fun onDestroy() {
        // Unsubscribes before the superclass teardown. This covers only the news request; the ad
        // subscription belongs to the presenter.
        newsSubscription?.unsubscribe()
        super.onDestroy()
    }

    override fun setData(savedInstanceState: Bundle?) {
        // Loading starts here rather than in initView; loadNews uses loadView, so initView must
        // already have run.
        loadNews()
    }
}
