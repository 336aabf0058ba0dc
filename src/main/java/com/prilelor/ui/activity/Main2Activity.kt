/*
 * Runs the main screen: one of two bottom bars switches among three fragments, which the fragment
 * manager keeps under their class names as tags, while a banner container, a floating ad layer and
 * a centre button show ad content. onCreate wires banner touch tracking into trackParams, selects
 * tab 0, opens an order detail when launched with a notification extra, and requests a device-info
 * ad when the TYPE_5 and TYPE_2 preferences are both true. getAdsConfiguration then fetches ad
 * settings on an IO coroutine and rewrites the SSP_* preference keys that hold ad ids. Tab state
 * is kept in currentTabIndex and adState, which setTabSelection reads; currentTabIndex is saved
 * and restored when the activity is recreated.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.jaeger.library.StatusBarUtil
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.AdsDto
import com.prilelor.model.dto.AdsSettingBean
import com.prilelor.model.dto.UpgradeSendBean
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.fragment.IndexFragment
import com.prilelor.ui.fragment.InformationFragment
import com.prilelor.ui.fragment.MineFragment
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.ui.presenter.Main2Presenter
import com.prilelor.ui.view.BottomNavigationBar
import com.prilelor.ui.view.bottombar.BottomLayout
import com.prilelor.ui.view.bottombar.OnTabSelectListener
import com.prilelor.utils.ActivityUtils
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.app.UpdateUtils
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.dp2px
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.loadAd
import com.prilelor.utils.md5Hex

import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.coroutines.EmptyCoroutineContext

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.base.utils.CommonUtil
import org.tormevel.base.utils.Reflection

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import rx.Observable

/**
 * The views looked up by id across the class (main2_banner, adsLayout, adsImg, closeAds,
 * bottomBar1, bottomBar2, framelayout) come from the layout named here.
 */
@Layout(R.layout.activity_main2)
@SuppressLint("NonConstantResourceId", "ClickableViewAccessibility")
class Main2Activity : BaseMvpActivity1<ActivityCantract.View, Main2Presenter>(), ActivityCantract.View, OnTabSelectListener, BottomNavigationBar.onBottomNavClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Copy of the TYPE_5 preference taken in onCreate; it is not refreshed when
     * getAdsConfiguration later writes TYPE_5.
     */
    var type5Value: Boolean = false
    /**
     * Assigned at the start of onCreate; setTabSelection changes its visibility, so
     * setTabSelection must not run before that assignment.
     */
    lateinit var container: RelativeLayout
    /**
     * Ad used by the centre bottom button; while it is null, onCenterClick only logs.
     */
    var adDto: AdDto? = null
    var adDtoBottomIcon: AdDto? = null
    var hasCenterAD: Boolean = true
    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Values handed to handleAdClick; every entry except __TS__ starts at -999 until the banner
     * touch listener or onCenterClick overwrites it. __TS__ is set when the activity is
     * constructed and refreshed only in onCenterClick.
     */
    @JvmField
    val trackParams = hashMapOf(
        "__TS__" to System.currentTimeMillis().toString(),
        "__WIDTH__" to "-999",
        "__HEIGHT__" to "-999",
        "__DOWN_X__" to "-999",
        "__DOWN_Y__" to "-999",
        "__UP_X__" to "-999",
        "__UP_Y__" to "-999"
    )

    // ads浮层状态：-1 表示无广告或已关闭
    private var adState: Int =-1

    /**
     * 获取当前Fragment的position
     */
    private var currentTabIndex: Int = -1
    /**
     * True only when TYPE_5 and TYPE_2 were both true when the activity was constructed; it
     * decides whether tab 0 shows the banner container.
     */
    private var showContainer = Preferences.getInstance().getBoolean("TYPE_5", false) && Preferences.getInstance().getBoolean("TYPE_2", false)

    /**
     * Returns the same mutable map rather than a copy, so a caller's writes are seen by
     * onCenterClick and by the touch listener.
     */
    fun getTrackParams(): HashMap<String, String> = trackParams

    /**
     * Takes effect the next time tab 0 is selected; the container's current visibility does not
     * change here.
     */
    fun setShowContainer(show: Boolean) {
        showContainer = show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The banner stays hidden until setTabSelection(0) finds showContainer true.
        container = findViewById<View>(R.id.main2_banner) as RelativeLayout
        container.visibility = View.GONE
        container.findViewById<ImageFilterView>(R.id.banner_ssp_close).setOnClickListener(HideBannerClickListener(container, this))
        container.findViewById<ImageView>(R.id.banner_ssp_image).setOnClickListener(ReportImageClickListener(this))

        // Stores the down and up points, relative to the image, in trackParams. Returning false
        // leaves the event unconsumed, so the click listener set above still fires.
        container.findViewById<ImageView>(R.id.banner_ssp_image).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        trackParams["__DOWN_X__"] = event.x.toInt().toString()
                        trackParams["__DOWN_Y__"] = event.y.toInt().toString()
                    }

                    MotionEvent.ACTION_UP -> {
                        trackParams["__UP_X__"] = event.x.toInt().toString()
                        trackParams["__UP_Y__"] = event.y.toInt().toString()
                    }
                }
                return false
            }
        })
        // Removes the navigation icon from the toolbar when one exists.
        toolbar?.navigationIcon = null
        // Shows BottomLayout and registers this activity as its tab listener before the first tab
        // is selected.
        switchBottomBar(false)
        // currentTabIndex is still -1 here, so no earlier fragment is hidden.
        setTabSelection(0)
        // A launch from a notification with notification_key refreshes user info and opens the
        // order detail. If the bundle or its mOrderId is missing, the mOrderId extra is null.
        if (intent != null && intent.hasExtra("notification_key")) {

            val notificationBundle = intent.getBundleExtra("notification_key")

            UpdataUserInfo().fetchUserInfo(applicationContext)
            startActivity(
                Intent(
                    applicationContext,
                    MOrderDetailsActivity::class.java
                ).putExtra(
                    "mOrderId",
                    notificationBundle?.getString("mOrderId")
                )
            )
        }
        // These are the same two flags as showContainer; loadAdWithDeviceInfo checks them again
        // itself.
        type5Value = Preferences.getInstance().getBoolean("TYPE_5", false)
        val type2Value = Preferences.getInstance().getBoolean("TYPE_2", false)
        if (type5Value && type2Value) {
            loadAdWithDeviceInfo("11262", false)
        }
        // The request size starts as the full screen in pixels; loadDiscoveryAdById replaces both
        // values with 50dp converted to pixels.
        trackParams["__REQ_WIDTH__"] = resources.displayMetrics.widthPixels.toString()
        trackParams["__REQ_HEIGHT__"] = resources.displayMetrics.heightPixels.toString()
        if (Preferences.getInstance().getString2("SSP_INDEX_HOME_DISCOVERY_BUTTON", "")?.isNotEmpty() == true) {
        }
        // Starts the configuration request without waiting for it, so onCreate finishes before any
        // SSP_* key is rewritten.
        getAdsConfiguration()
    }

    /**
     * Requests the ad settings list through HttpManage.invokeApi with two "1" string arguments.
     * The callback rebuilds the cached ad ids: every SSP_* key is cleared, then refilled from
     * entries whose flag is 1, whose adId is not empty and whose deviceType is "Android".
     */
    private fun getAdsConfiguration() {

        GlobalScope.launch(Dispatchers.IO) {
            Logcat.logWithDefaultTag("getAdsConfiguration")
            (HttpManage.invokeApi(
                HttpApiService::class.java,
                "getAdsConfiguration",
                arrayOf(String::class.java, String::class.java),
                arrayOf("1", "1")
            ) as Observable<HttpResult<List<AdsSettingBean>>>).subscribe(object : HttpResultCall<HttpResult<List<AdsSettingBean>>>() {
                override fun onResult(resultBeanObj: HttpResult<List<AdsSettingBean>>?) {
                    // Used only for the log below; when the result or its data is null, the log
                    // shows "null".
                    var adsData = resultBeanObj?.data?.joinToString(",") { it.toString() }
                    Logcat.logWithTag("广告配置",adsData.toString())
                    // A null result turns TYPE_5 off and clears every cached id.
                    if (resultBeanObj == null) {
                        Preferences.getInstance().putBoolean2("TYPE_5", false)
                        clearSspCache()
                    } else if ("1000" == resultBeanObj.code) {
                        // An empty or null list turns TYPE_5 off and returns early, so the
                        // discovery ad below is not loaded.
                        if (resultBeanObj.data == null || resultBeanObj.data.isEmpty()) {
                            Preferences.getInstance().putBoolean2("TYPE_5", false)
                            clearSspCache()
                            return
                        } else {
                            // 解析所有广告
                            Preferences.getInstance().putBoolean2("TYPE_5", true)
                            // Clearing before the loop means a position missing from this response
                            // ends up empty instead of keeping an old id.
                            clearSspCache()

                            // When two entries share an adPositionName, the later one overwrites
                            // the earlier; names not matched below are ignored.
                            for (adsSettingBean in resultBeanObj.data) {
                                // Entries whose flag is null or not 1 are skipped whole.
                                if (adsSettingBean.flag !=null && adsSettingBean.flag == 1){
                                    if (!adsSettingBean.adId.isNullOrEmpty() && TextUtils.equals("Android", adsSettingBean.deviceType)){
                                        when (adsSettingBean.adPositionName) {
                                            "当前正在使用设备下方文字广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_CURRENT_USE", adsSettingBean.adId)
                                            }
                                            "开屏广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_SPLASH", adsSettingBean.adId)
                                                // Inside this branch flag is already known to be 1,
                                                // so TYPE_1 is always stored as true.
                                                Preferences.getInstance().putBoolean2("TYPE_1", adsSettingBean.flag!=null && adsSettingBean.flag == 1)
                                            }
                                            "发现按钮广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_HOME_DISCOVERY_BUTTON", adsSettingBean.adId)
                                            }
                                            "首页头部图片广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_HOME_HEADER_IMAGE", adsSettingBean.adId)
                                            }
                                            "历史列表下方文字广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_HISTORY_BOTTOM_TEXT", adsSettingBean.adId)
                                            }
                                            "历史列表右上角文字广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_HISTORY_TOP_RIGHT_TEXT", adsSettingBean.adId)
                                            }
                                            "首页底部广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_HOME_BOTTOM", adsSettingBean.adId)
                                            }
                                            "支付成功后加载广告" -> {
                                                Preferences.getInstance().putString2("SSP_PAY_SUCCESS", adsSettingBean.adId)
                                                // Flag is 1 here as well, so TYPE_6 is always stored
                                                // as true.
                                                Preferences.getInstance().putBoolean2("TYPE_6", adsSettingBean.flag!=null && adsSettingBean.flag == 1)
                                            }
                                            "订单详情页横幅广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_ORDER_DETAIL", adsSettingBean.adId)
                                            }
                                            "发现页面焦点图广告" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_FAXIAN_BANNER", adsSettingBean.adId)
                                            }
                                            "发现页资讯信息流" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_FAXIAN_NEWS", adsSettingBean.adId)
                                            }
                                            "发现页头部按钮" -> {
                                                Preferences.getInstance().putString2("SSP_INDEX_DISCOVERY_BUTTON", adsSettingBean.adId)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Also reached after a null result or a code other than "1000". After a null
                    // result the key was just cleared, so only an id already cached or parsed just
                    // now starts loadDiscoveryAdById.
                    val discoveryAdId = Preferences.getInstance().getString2("SSP_INDEX_HOME_DISCOVERY_BUTTON", "")
                    if (discoveryAdId?.isNotEmpty() == true) {
                        loadDiscoveryAdById(discoveryAdId)
                    }
                }
            })
        }
    }

    /**
     * Resets all twelve SSP_* keys that the when branches in getAdsConfiguration write; TYPE_1 and
     * TYPE_6 are left unchanged.
     */
    fun clearSspCache() {
        Preferences.getInstance().putString2("SSP_INDEX_SPLASH", "")
        Preferences.getInstance().putString2("SSP_INDEX_HOME_HEADER_IMAGE", "")
        Preferences.getInstance().putString2("SSP_INDEX_CURRENT_USE", "")
        Preferences.getInstance().putString2("SSP_INDEX_HISTORY_TOP_RIGHT_TEXT", "")
        Preferences.getInstance().putString2("SSP_INDEX_HISTORY_BOTTOM_TEXT", "")
        Preferences.getInstance().putString2("SSP_INDEX_HOME_BOTTOM", "")
        Preferences.getInstance().putString2("SSP_INDEX_DISCOVERY_BUTTON", "")
        Preferences.getInstance().putString2("SSP_INDEX_FAXIAN_BANNER", "")
        Preferences.getInstance().putString2("SSP_INDEX_FAXIAN_NEWS", "")
        Preferences.getInstance().putString2("SSP_INDEX_ORDER_DETAIL", "")
        Preferences.getInstance().putString2("SSP_INDEX_HOME_DISCOVERY_BUTTON", "")
        Preferences.getInstance().putString2("SSP_PAY_SUCCESS", "")
    }

    /**
     * Requests a floating ad for location "1" with the user id and udid. On code "1000" it shows
     * adsLayout at 250 by 250 pixels with the ad image and wires the close and click handlers. It
     * returns without a request when userId is null or empty.
     */
    private fun getAds() {
        if (Preferences.getInstance().userId.isNullOrEmpty()) {
            Logcat.logWithDefaultTag("尚未登录或者获取userId失败")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val params = ArrayMap<String, Any?>().apply {
                put("location", "1")
                put("userId", Preferences.getInstance().userId)
                put("udid", AppApplication.TRACK_REPORT_HEADER_BEAN.udid)
                }
            (invokeHttpApi(HttpApiService::class.java, "ads", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any>(params)) as Observable<HttpResult<AdsDto>>).subscribe(object : HttpResultCall<HttpResult<AdsDto>>() {
                override fun onResult(resultBeanObj: HttpResult<AdsDto>?) {
                    if (TextUtils.equals("1000", resultBeanObj?.code)) {
                        // adState 0 marks the layer as open, so setTabSelection shows it again on
                        // each return to tab 0.
                        adState = 0
                        val adsLayout = findViewById<View>(R.id.adsLayout) as RelativeLayout
                        adsLayout.visibility = View.VISIBLE
                        val layoutParams = adsLayout.layoutParams as RelativeLayout.LayoutParams
                        // These sizes are raw pixels, not dp; the image is loaded at the same
                        // 250-pixel width.
                        layoutParams.width = 250
                        layoutParams.height = 250
                        layoutParams.leftMargin = getDimensionPixelSizeById(R.dimen.px_20)
                        layoutParams.rightMargin = getDimensionPixelSizeById(R.dimen.px_20)
                        adsLayout.layoutParams = layoutParams
                        val adsImg = findViewById<View>(R.id.adsImg) as ImageView?
                        adsImg?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        ImageLoader.with(this).overrideSize(layoutParams.width, -1).applyTransform(5).loadUrlSimple(resultBeanObj?.data?.image, adsImg, layoutParams.width)
                        // 点击关闭按钮
                        val closeAds = findViewById<View>(R.id.closeAds) as ImageView?
                        closeAds!!.setOnClickListener { v: View? ->
                            val adsLayout1 = findViewById<View>(R.id.adsLayout) as RelativeLayout
                            // Closing sets adState back to -1, so later tab switches keep the
                            // layer hidden.
                            adsLayout1.visibility = View.GONE
                            adState = -1
                        }
                        val adsImgs = findViewById<View>(R.id.adsImg) as ImageView
                        // Opens the ad's redirectAddress in NewsDetail2Activity with the ad name
                        // as title; both extras are null when the result has no data.
                        adsImgs.setOnClickListener { v: View? ->
                            startActivity(
                                Intent(applicationContext, NewsDetail2Activity::class.java).putExtra("url", resultBeanObj?.data?.redirectAddress).putExtra("title", resultBeanObj?.data?.name)
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * 重新设置fragment
     */
    private fun setTabSelection(index: Int) {
        Logcat.logWithDefaultTag("Main2Activity --> BottomLayout --> setTabSelection --> index = $index")
        val mInstance: Fragment?
        when (index) {
            // Tab 0 shows the banner container only when showContainer is true. Every other index
            // hides it and sets a light status bar in that tab's colour; indexes outside 0..2 use
            // the translucent colour.
            0 -> {
                if (showContainer) {
                    container.visibility = View.VISIBLE
                } else {
                    container.visibility = View.GONE
                }
                StatusBarUtil.setTranslucentForImageViewInFragment(this, null)
                StatusBarUtil.setDarkMode(this)
            }

            1 -> {
                container.visibility = View.GONE
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0)
                StatusBarUtil.setLightMode(this)
            }

            2 -> {
                container.visibility = View.GONE
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.index_bg), 0)
                StatusBarUtil.setLightMode(this)
            }

            else -> {
                container.visibility = View.GONE
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.translucent), 0)
                StatusBarUtil.setLightMode(this)
            }
        }
        // An existing fragment with this tag is shown; otherwise one is created by reflection and
        // added to framelayout under its class name. An index outside 0..2 yields an empty name,
        // Class.forName throws ClassNotFoundException, the exception is printed, and no fragment
        // is added.
        val className = getFragmentClassName(index)
        mInstance = if (supportFragmentManager.findFragmentByTag(className) != null) {
            supportFragmentManager.findFragmentByTag(className)
        } else {
            null
        }
        if (mInstance != null) {
            supportFragmentManager.beginTransaction().show(mInstance).commit()
        } else {
            try {
                val c = Class.forName(className)
                val fragment = Reflection.newInstance(c) as Fragment
                supportFragmentManager.beginTransaction().add(R.id.framelayout, fragment, className).commit()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
        // The previous fragment is found before currentTabIndex changes. Callers must pass an
        // index other than currentTabIndex, or this step hides the fragment just shown.
        val last = supportFragmentManager.findFragmentByTag(getFragmentClassName(currentTabIndex))
        if (currentTabIndex != -1 && last != null) {
            supportFragmentManager.beginTransaction().hide(last).commit()
        }
        currentTabIndex = index
        val adsLayout = findViewById<View>(R.id.adsLayout) as RelativeLayout
        // The floating ad layer is visible only on tab 0 while adState is not -1. INVISIBLE keeps
        // its layout space, unlike GONE.
        if (currentTabIndex == 0) {
            if (adState == -1) {
                adsLayout.visibility = View.INVISIBLE
            } else {
                adsLayout.visibility = View.VISIBLE
            }
        } else {
            adsLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * This override starts getAds and does no status bar work of its own.
     */
    override fun setStatusBarColor2() {
        getAds()
    }

    /**
     * Shows one of the two bottom bars and hides the other, registering this activity as the
     * visible bar's listener. true selects BottomNavigationBar with left, centre and right
     * callbacks; false selects BottomLayout with tab positions.
     */
    fun switchBottomBar(isShow: Boolean) {
        if (isShow) {
            val bottomBar1 = findViewById<View>(R.id.bottomBar1) as BottomNavigationBar
            bottomBar1.setOnListener(this)
            val bottomBar11 = findViewById<View>(R.id.bottomBar1) as BottomNavigationBar
            bottomBar11.visibility = View.VISIBLE
            val bottomBar2 = findViewById<View>(R.id.bottomBar2) as BottomLayout
            bottomBar2.visibility = View.GONE
        } else {
            val bottomBar2 = findViewById<View?>(R.id.bottomBar2) as BottomLayout?
            bottomBar2?.setTabSelectListener(this)
            bottomBar2?.setActivity(this)
            val bottomBar21 = findViewById<View>(R.id.bottomBar2) as BottomLayout
            bottomBar21.visibility = View.VISIBLE
            val bottomBar1 = findViewById<View>(R.id.bottomBar1) as BottomNavigationBar
            bottomBar1.visibility = View.GONE
        }
    }

    /**
     * Read-only access to the presenter held in mPresenter.
     */
    val presenter: Main2Presenter?
        get() = mPresenter

    /**
     * Ignores a tap on the tab already shown, since setTabSelection would hide the fragment it had
     * just shown.
     */
    override fun onTabSelected(position: Int) {
        if (position != currentTabIndex) {
            setTabSelection(position)
        }
    }


    /**
     * The left button always goes to tab 0, IndexFragment.
     */
    override fun onLeftClick() {
        setTabSelection(0)
    }

    /**
     * The right button goes to tab 2, MineFragment; this bar has no button for tab 1.
     */
    override fun onRightClick() {
        setTabSelection(2)
    }

    /**
     * On an IO coroutine, sets the timestamp and a 50dp square size in trackParams, then passes
     * adDto to handleAdClick. The down and up coordinates come from earlier banner touches or keep
     * their -999 start values.
     */
    override fun onCenterClick() {
        GlobalScope.launch(Dispatchers.IO) {
            if (adDto != null) {
                trackParams["__TS__"] = System.currentTimeMillis().toString()
                trackParams["__WIDTH__"] = dp2px(50f).toString()
                trackParams["__HEIGHT__"] = dp2px(50f).toString()
                handleAdClick(this@Main2Activity, adDto, trackParams)
            } else {
                Logcat.logWithDefaultTag("adDto = null")
            }

        }
    }

    /**
     * Builds an upgrade request from the version code, package name and SDK level. channel is
     * "school-0" when there is no current user; otherwise it is "school-" plus schoolId, so
     * schoolId 12 gives "school-12". onStart calls this with showToast false each time the
     * activity starts.
     */
    fun checkUpdate(showToast: Boolean) {
        val currentVer = CommonUtil.getVersionCode(this)
        val bean = UpgradeSendBean()
        bean.appkey = AppApplication.INSTANCE.appKey()
        bean.versionCode = currentVer.toInt()//当前版本号
        bean.packageName = packageName //包名
        bean.channel = "school-0"
        if (Constants.CURRENT_USER != null) {
            bean.channel = "school-" + Constants.CURRENT_USER?.schoolId.toString()
        }
        bean.osVersion = Build.VERSION.SDK_INT //系统版本号
        UpdateUtils(this).checkUpdate(showToast, bean)
    }

    /**
     * Passes every argument unchanged to LoadAdLambda and calls load on an IO coroutine. It makes
     * no checks of its own, so gating on preferences is left to callers such as
     * loadAdWithDeviceInfo.
     */
    fun requestAdData(
        bottomIcon: Boolean,
        sIdOfAd: String,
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
        v: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            LoadAdLambda(
                activity = this@Main2Activity,
                s = sIdOfAd,
                pgn = pgn,
                appname = appname,
                appVersion = appVersion,
                c2s = c2s,
                ct = ct,
                ca = ca,
                devt = devt,
                ot = ot,
                ov = ov,
                bd = bd,
                model = model,
                ua = ua,
                mac = mac,
                imei = imei,
                imei_md5 = imei_md5,
                oaid = oaid,
                android_id = android_id,
                w = w,
                h = h,
                ppi = ppi,
                width = width,
                height = height,
                v = v,
                bottomIcon = bottomIcon
            ).load()
        }
    }


    /**
     * Requests the discovery button ad at 50dp square and writes the same pixel size into
     * __REQ_WIDTH__ and __REQ_HEIGHT__, replacing the screen size set in onCreate. A null id is
     * sent as an empty string.
     */
    fun loadDiscoveryAdById(discoveryAdId: String?) {
        trackParams["__REQ_WIDTH__"] = dp2px(50f).toString()
        trackParams["__REQ_HEIGHT__"] = dp2px(50f).toString()

        loadAd(discoveryAdId ?: "", dp2px(50f), dp2px(50f), DiscoveryAdListener(this))    // 全包含
    }

    /**
     * Only results for permissionRequestCode start location: LocationUtil.init runs first, and
     * updates begin one second later on coroutineScope.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Logcat.logWithDefaultTag("onPermissionsGranted -> perms = $perms")
        if(requestCode == permissionRequestCode){
            coroutineScope.launch {
                LocationUtil.init(this@Main2Activity)
                delay(1000)
                LocationUtil.startUpdates()
            }
        }

    }

    /**
     * If any denied permission is marked permanently denied, shows the app settings dialog,
     * because the system will not ask for that permission again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Logcat.logWithDefaultTag("onPermissionsDenied\r\nSplashActivity\r\n -> perms = $perms")
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    override fun onStart() {
        super.onStart()
        // Checks for an update quietly, without a toast, each time the activity starts.
        checkUpdate(false)
    }


    /**
     * Checks TYPE_5 and TYPE_2 again, so every caller is gated by the preferences. It then
     * collects device identifiers and screen metrics and passes them to requestAdData.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun loadAdWithDeviceInfo(sIdOfAd: String, bottomIcon: Boolean) {
        Logcat.logWithDefaultTag("Main2Activity --> getInfo")
        if (!(Preferences.getInstance().getBoolean("TYPE_5", false) && Preferences.getInstance().getBoolean("TYPE_2", false))) return
        // A null AppApplication.imei becomes an empty string, and imei_md5 is the md5Hex of that
        // same value.
        val imei = AppApplication.imei ?: ""
        val imeiMd5 = imei.md5Hex()
        // model is URL-encoded as UTF-8 and the MAC string is upper-cased. Screen width, height
        // and densityDpi come from the application resources; the width and height arguments are
        // fixed at 720 and 1280, and appVersion is a fixed string.
        requestAdData(bottomIcon = bottomIcon, sIdOfAd = sIdOfAd, pgn = AppApplication.INSTANCE.packageName, appname = AppApplication.INSTANCE.resources.getString(R.string.app_name), appVersion = "3.1.7", c2s = 1, ct = CommentUtils.getCT(), ca = CommentUtils.getNetOperator(), devt = 1, ot = 2, ov = Build.VERSION.RELEASE, bd = Build.MANUFACTURER ?: "", model = URLEncoder.encode(Build.MODEL, "UTF-8") ?: "", ua = AppApplication.user_Agent, mac = (AppApplication.INSTANCE.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress.uppercase(), imei = imei, imei_md5 = imeiMd5, oaid = AppApplication.SSP_OAID, android_id = AppApplication.SSP_AAID, w = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels, h = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.heightPixels, ppi = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.densityDpi, width = 720, height = 1280, v = "1.2")
    }

    /**
     * 双击退出函数
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first event of a back press counts (repeatCount 0). A second press within 1100
        // ms finishes all activities; otherwise a toast asks for another press and the time is
        // stored. Presses at 5000 and 5800 ms are 800 apart, so the second exits; at 5000 and 6200
        // the 1200 gap only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 1100) {
                Toast.makeText(AppApplication.INSTANCE, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
            } else {
                ActivityUtils.finishAll()
            }
            // The back key is consumed in both cases, so the default back handling never finishes
            // this activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Saves the current tab and removes the support library's saved fragment state, so recreation
     * does not rebuild fragments itself; onRestoreInstanceState selects the tab through
     * setTabSelection instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("position", currentTabIndex)
        outState.remove("android:support:fragments")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // getInt returns 0 when the key is absent. onCreate has already selected tab 0, so a saved
        // 0 is skipped, and any other index is selected before super restores view state.
        val index = savedInstanceState.getInt("position")
        if (index != currentTabIndex) {
            setTabSelection(index)
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Maps 0, 1 and 2 to IndexFragment, InformationFragment and MineFragment class names. Any
     * other value, including -1, gives an empty string, which matches no fragment tag.
     */
    fun getFragmentClassName(menuItemId: Int): String {
        var className = ""
        when (menuItemId) {
            0 -> {
                className = IndexFragment::class.java.name
            }

            2 -> {
                className = MineFragment::class.java.name
            }

            1 -> {
                className = InformationFragment::class.java.name
            }
        }
        return className
    }

    /**
     * Compared with requestCode in onPermissionsGranted to decide whether location starts.
     */
    private val permissionRequestCode = 110
    /**
     * EmptyCoroutineContext has no dispatcher, so coroutines launched here run on
     * Dispatchers.Default.
     */
    private val coroutineScope = CoroutineScope(EmptyCoroutineContext)

}
