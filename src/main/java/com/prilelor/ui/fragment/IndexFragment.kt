/*
 * Drives a home screen made of a collapsing header, a two-page pager of pull-to-refresh lists, a
 * school/location label, a one-line weather summary and several SSP ad slots. Page 0 clears
 * mutableList on each refresh and fills it with sections from four product requests, an optional
 * ad and a logged-out placeholder, counting finished requests in count; showRecommendAdapter
 * renders only once count reaches 4. Page 1 pages through the order list through InitPageCallback.
 * School, weather and product lookups run in GlobalScope coroutines and write shared fields such
 * as schoolId, which later product requests and the nearby-devices screen read. getData indexes
 * viewList by the selected tab, so it relies on setData having built both pages. Camera and
 * location permission requests go out with request codes and come back through EasyPermissions to
 * openZxing or openNearbyDevices.
 */
package com.prilelor.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.jaeger.library.StatusBarUtil
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.AdsDto
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.Sc
import com.prilelor.model.dto.SchoolDto
import com.prilelor.model.dto.SchoolUser
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.activity.AuthorActivity
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.MOrderDetailsActivity
import com.prilelor.ui.activity.MessageActivity
import com.prilelor.ui.activity.NearbyDevicesListActivity
import com.prilelor.ui.activity.NewsDetail2Activity
import com.prilelor.ui.activity.ZxingActivity
import com.prilelor.ui.adapter.OrderListAdapter
import com.prilelor.ui.adapter.RollPagerAdapter
import com.prilelor.ui.adapter.SecAdapter
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.ui.widget.NoScrollViewPager
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.AdListener
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.colorOf
import com.prilelor.utils.dp2px
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.initRequestMap
import com.prilelor.utils.loadAd

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.tormevel.base.BaseApplication
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

@SuppressLint("NonConstantResourceId")
@Layout(R.layout.fragment_index)
class IndexFragment : SuperFragment(), AppBarLayout.OnOffsetChangedListener, SecAdapter.AdsCloseLinster, EasyPermissions.PermissionCallbacks {

    /**
     * Accessors that let code outside the class reach this instance's private members.
     */
    companion object {
        /**
         * Returns a new fragment on every call, without an arguments bundle.
         */
        fun getInstance(): IndexFragment {
            return IndexFragment()
        }

        /**
         * Returns the same mutable map the fragment uses, so a caller's writes show up in this
         * fragment's ad reports.
         */
        fun getTrackParams(fragment: IndexFragment): HashMap<String, String> = fragment.trackParams

        fun getAblBar(fragment: IndexFragment): AppBarLayout? = fragment.ablBar

        /**
         * Blanks every cached SSP ad id for the given fragment; see clearSspCache.
         */
        fun clearSspCacheFor(fragment: IndexFragment) = fragment.clearSspCache()
    }

    /**
     * Read with !! in initView, so the layout must contain R.id.v_pay.
     */
    @ViewIn(value = R.id.v_pay)
    private var payView: View? = null

    /**
     * Holds the single 10-second timer that getProducting starts while devices are in use;
     * setTime10s receives whether it is non-null, and onDestroyView cancels it.
     */
    var subscription: Subscription? = null

    @ViewIn(value = R.id.weatherView)
    private var weatherView: ConstraintLayout? = null

    @ViewIn(value = R.id.ivWeather)
    private var weatherIcon: ImageView? = null

    @ViewIn(value = R.id.tvWeather)
    private var weatherText: TextView? = null

    @ViewIn(value = R.id.toolbar)
    private var toolbar: Toolbar? = null

    @ViewIn(value = R.id.activity_order_detail_adslayout)
    private var adsLayout: RelativeLayout? = null

    /**
     * First ad from the latest bottom-banner response; while it is null, a banner click only logs.
     */
    var bottomAd: AdDto? = null
    /**
     * Polls every second in onResume until the weather has loaded; onPause cancels it.
     */
    var subscribe: Subscription? = null

    //是否获取过天气
    var hasGetWeather = false

    //用户是否将轮播图点叉了
    var userClosed = false

    /**
     * Number of product requests answered since the last refresh; showRecommendAdapter renders
     * only at exactly 4. A logged-in refresh resets it to 0 and each of the four getProducting
     * callbacks adds one, while a logged-out refresh sets it straight to 4.
     */
    var count = 0

    private var viewCache2: HashMap<Any, Any>? = null

    @ViewIn(value = R.id.cancel_text)
    private var cancelText: TextView? = null

    @ViewIn(value = R.id.comment_img)
    private var commentImg: ImageView? = null

    /**
     * Accessed without a null check in setData, so the layout must provide R.id.task_page before
     * that runs.
     */
    @ViewIn(value = R.id.task_page)
    lateinit var mOrderPage: NoScrollViewPager

    @ViewIn(value = R.id.nsv_main)
    lateinit var nsv_main: NestedScrollView

    @ViewIn(value = R.id.tab_order)
    var mTabOrder: TabLayout? = null

    /**
     * Sections for page 0, each tagged with a type: 2 to 5 are product groups, 9 is the logged-out
     * placeholder and 10 is the ad. Every pull-to-refresh clears it, and sections are appended in
     * the order their responses arrive.
     */
    internal var mutableList: MutableList<Sc<Any>>? = null

    /**
     * In-use devices kept across refreshes and matched by id; stays null until the first type-4
     * response arrives.
     */
    internal var deviceList: ArrayList<LaundryBean>? = null

    /**
     * Index 0 is the recommendations page and index 1 is the order-history page; setData replaces
     * the list.
     */
    internal var viewList: MutableList<View> = ArrayList(2)

    @ViewIn(value = R.id.abl_bar)
    private var ablBar: AppBarLayout? = null

    @ViewIn(value = R.id.clTop)
    private var clTop: ConstraintLayout? = null

    @ViewIn(value = R.id.clBottom)
    private var clBottom: ConstraintLayout? = null

    @ViewIn(value = R.id.tl_expand)
    private var tlExpand: View? = null

    /**
     * Macro values for ad reporting; every coordinate and size starts at the placeholder "-999",
     * and __TS__ is fixed once, when the fragment is constructed.
     */
    private val trackParams = hashMapOf(
        "__TS__" to System.currentTimeMillis().toString(),
        "__WIDTH__" to "-999",
        "__HEIGHT__" to "-999",
        "__DOWN_X__" to "-999",
        "__DOWN_Y__" to "-999",
        "__UP_X__" to "-999",
        "__UP_Y__" to "-999"
    )

    /**
     * Macro map for the bottom banner: touch listeners fill the down and up coordinates,
     * BannerClickListener fills the timestamp and size, and initView and showBanner set the
     * requested width and height. The map goes to reportUrlsWithMacros and handleAdClick.
     */
    private val bannerParams = hashMapOf(
        "__TS__" to System.currentTimeMillis().toString(),
        "__WIDTH__" to "-999",
        "__HEIGHT__" to "-999",
        "__DOWN_X__" to "-999",
        "__DOWN_Y__" to "-999",
        "__UP_X__" to "-999",
        "__UP_Y__" to "-999"
    )

    fun getTrackParams(): HashMap<String, String> = trackParams

    fun getBannerParams(): HashMap<String, String> = bannerParams

    fun getAblBar(): AppBarLayout? = ablBar

    fun getToolbar(): Toolbar? = toolbar

    fun getPayView(): View? = payView

    fun getWeatherView(): ConstraintLayout? = weatherView

    fun getCancelText(): TextView? = cancelText

    fun getCommentImg(): ImageView? = commentImg

    fun getClTop(): ConstraintLayout? = clTop

    fun getClBottom(): ConstraintLayout? = clBottom

    // 用户信息变更时重新获取学校
    private val userInfoReceiver = object : BroadcastReceiver() {
        // Registered in onAttach for the local action "CURRENT_USER"; each broadcast fetches the
        // user's school again, which also refreshes schoolId and the label.
        override fun onReceive(context: Context, intent: Intent) {
            Logcat.d("IndexFragment --> onReceive")
            getUserSchool()
        }
    }

    /**
     * Requests the ads for location "2" and, on code "1000" while adVisible is still true, appends
     * one type-10 section that wraps the single AdsDto. Because it is appended whenever it
     * arrives, it follows any sections already present, and onAdClick removes it only if it is
     * still the last one.
     */
    private fun getAds() {

        GlobalScope.launch(Dispatchers.IO) {
            Logcat.d("getAds")

            val map = ArrayMap<String, Any>()
            map["location"] = "2"
            map["userId"] = Preferences.getInstance().userId
            map["udid"] = AppApplication.TRACK_REPORT_HEADER_BEAN.udid
            // The API method is chosen by name, and the parameter-type array must match the
            // argument array element for element.
            val adsObservable = HttpManage.invokeHttpApi(HttpApiService::class.java, "ads", arrayOf(ArrayMap::class.java), arrayOf(map))
            (adsObservable as Observable<HttpResult<AdsDto>>)
                .subscribe(object : HttpResultCall<HttpResult<AdsDto>>() {
                    override fun onResult(t: HttpResult<AdsDto>?) {
                        // adVisible becomes false once close() is called, so later responses are
                        // ignored even if they were requested before the close.
                        if (t != null && t.code == "1000" && adVisible) {

                            val adList = ArrayList<AdsDto>(1)
                            adList.add(t.data)

                            mutableList?.add(Sc<Any>().setType(10).setData(adList as List<Any>))

                            showRecommendAdapter()
                        }
                    }
                })
        }
    }

    /**
     * Called once at the end of setData; AdsConfigCoroutine runs on the IO dispatcher.
     */
    private fun getAdsConfiguration() {

        GlobalScope.launch(Dispatchers.IO) {
            AdsConfigCoroutine()
        }
    }

    /**
     * Called on every onResume: it starts a refresh of the selected page (page 0 if that view is
     * not a PullToLoadView), then resolves the school according to whether a user is logged in.
     */
    private fun getData() {
        // mTabOrder!! throws if the tab layout is missing, and the selected position must be a
        // valid index into viewList.
        val pullToLoadView = if (viewList[mTabOrder!!.selectedTabPosition] is PullToLoadView)
            viewList[mTabOrder!!.selectedTabPosition] as PullToLoadView
        else
            viewList[0] as PullToLoadView

        // 自动下拉刷新
        pullToLoadView.initLoad()

        Logcat.d("Constants.CURRENT_USER == null\t\t\t\t${Constants.CURRENT_USER == null}")

        // A logged-out user gets a school guessed from coordinates. A logged-in user gets the
        // school bound to the account, and getUserSchool falls back to the coordinate lookup
        // itself when that request does not return "1000".
        if (Constants.CURRENT_USER == null) {
            //没有注册
            Logcat.d("getProductSchool")
            getProductSchool()
        } else {
            //已注册
            Logcat.d("getUserSchool ${LocationUtil.getCity()}")
            getUserSchool()
        }
    }

    /**
     * Looks up the school nearest the current coordinates and, on code "1000", sets schoolId, the
     * label and Constants.tempSchoolName.
     */
    private fun getProductSchool() {

        GlobalScope.launch(Dispatchers.IO) {

            Logcat.d("getProductSchool")

            val map = ArrayMap<String, Any>()
            map["longitude"] = LocationUtil.getLongitude()
            map["latitude"] = LocationUtil.getLatitude()
            val schoolObservable = (mActivity as BaseMvpActivity1<*, *>).invokeHttpApi(
                HttpApiService::class.java,
                "product\$school",
                arrayOf(ArrayMap::class.java),
                arrayOf(map)
            )
            (schoolObservable as Observable<HttpResult<SchoolDto>>)
                .subscribe(object : HttpResultCall<HttpResult<SchoolDto>>() {
                    override fun onResult(t: HttpResult<SchoolDto>?) {
                        Logcat.d("getProductSchool --> onCompleted ${t == null}")

                        if (t != null && t.code == "1000") {
                            val schoolDto = t.data
                            schoolId = "${schoolDto.id}"
                            cancelText?.text = schoolDto.showName
                            Constants.tempSchoolName = schoolDto.showName
                            Logcat.e(
                                "IndexFragment",
                                "getProductSchool --> schoolDto.showName = ${schoolDto.showName}"
                            )
                            // If location is not ready, the looked-up school is discarded: the
                            // label reads "定位失败" and schoolId goes back to "0".
                            if (!LocationUtil.isReady()) {
                                cancelText?.text = "定位失败"
                                schoolId = "0"
                            }
                        }
                    }
                })
        }
    }

    /**
     * "0" means no school is known; the value is sent as parentId in product requests and as
     * mSchoolId to the nearby-devices screen, and it is written from coroutine callbacks.
     */
    private var schoolId = "0"
    private var cityName = "0"

    /**
     * Fetches the school bound to the user id. schoolId is reset to "0" first, so a failed lookup
     * does not keep the previous school.
     */
    private fun getUserSchool() {

        GlobalScope.launch(Dispatchers.IO) {
            Logcat.d("getUserSchool")
            schoolId = "0"
            val userSchoolObservable = (mActivity as BaseMvpActivity1<*, *>)
                .invokeHttpApi(
                    HttpApiService::class.java,
                    "product\$school",
                    arrayOf(String::class.java),
                    arrayOf(Preferences.getInstance().userId)
                )
            (userSchoolObservable as Observable<HttpResult<SchoolUser>>)
                .subscribe(object : HttpResultCall<HttpResult<SchoolUser>>() {
                    override fun onResult(t: HttpResult<SchoolUser>?) {
                        Logcat.d("getUserSchool \nt = ${t?.data}")
                        if (t != null && t.code == "1000") {
                            val schoolUser = t.data
                            // If data is null, toString() on the null gives the text "null", not
                            // "0".
                            schoolId = schoolUser?.schoolId.toString()
                            // A missing city becomes "", which the isEmpty check below treats as
                            // no city, so no weather is loaded.
                            cityName = schoolUser?.cityName?.toString() ?: ""
                            cancelText?.text = schoolUser?.schoolName
                            Logcat.e(
                                "IndexFragment",
                                "getUserSchool --> schoolDto.schoolName = ${schoolUser?.schoolName}"
                            )
                            // The school name is copied into the temporary constant, the in-memory
                            // user and the stored user so that each reader sees the same value.
                            Constants.tempSchoolName = schoolUser?.schoolName
                            Constants.CURRENT_USER?.school = schoolUser?.schoolName
                            Preferences.getInstance().user.school = schoolUser?.schoolName

                            if (!TextUtils.isEmpty(cityName)) {
                                loadWeather(cityName)
                            }
                        } else {
                            getProductSchool()
                        }
                    }
                })
        }
    }

    /**
     * Fills the header background with the most frequent colour of the bitmap, ignoring pure white
     * and pure black. For example, with 10 pixels, 6 white, 3 of 0xFF3399CC and 1 black, only the
     * 3 blue pixels are counted and the header becomes solid 0xFF3399CC. Bitmap.createBitmap
     * rejects a zero width or height, so ablBar must already be laid out.
     */
    private fun setHeader(bitmap: Bitmap) {

        //像素点数组
        val pixelColors = getPixelColors(bitmap)
        // 2.遍历像素数组,保存重复出现次数最多的
        var colorCounts = HashMap<Int, Int?>()
        // 向HashMap中添加元素
        for ((index, item) in pixelColors.withIndex()) {
            // Removing and re-putting has the same effect as incrementing; a count is never null
            // because every key starts at 1.
            if (colorCounts.containsKey(item)) {
                val count = colorCounts[item]
                colorCounts.remove(item)
                colorCounts[item] = count?.plus(1)
            } else {
                colorCounts[item] = 1
            }
        }

        //上色
        //出现次数
        var maxCount = 0

        //重复颜色
        var dominantColor = 0

        // The strict < keeps the first colour reached on a tie, and HashMap iteration order is not
        // defined, so a tie may be won by either colour.
        for ((key, value) in colorCounts) {
            if (maxCount < value!!) {
                dominantColor = key!!
                maxCount = value
            }
        }

        // Color.rgb always sets alpha to 0xFF, so a counted color is never 0. dominantColor stays 0
        // only when no pixel survived the white/black filter, for example an all-white bitmap, and
        // then the header is left unchanged.
        if (dominantColor == 0)
            return

        // ablBar!! throws if the header view is missing.
        val width = ablBar!!.width
        val height = ablBar!!.height
        val fillBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        fillBitmap.eraseColor(dominantColor)

        ablBar?.background = BitmapDrawable(context?.resources, fillBitmap)
    }

    /**
     * Refresh handler for page 0. Each pull clears the sections and asks for the ad if it is still
     * allowed. A logged-out user gets only the type-9 placeholder, rendered at once; a logged-in
     * user triggers four product requests, and rendering waits until all four have answered.
     */
    private fun setProductRecommends(pullToLoadView: PullToLoadView) {
        pullToLoadView.setLoadingColor(R.color.colorPrimary)
        pullToLoadView.setPullCallback(object : PullCallbackImpl(pullToLoadView) {
            override fun requestData(page: Int, refresh: Boolean) {

                mutableList?.clear()

                if (adVisible) {
                    getAds()
                }

                if (Constants.CURRENT_USER == null) { //未登录
                    finishLoading()

                    // No product requests are made here, so setting 4 directly lets
                    // showRecommendAdapter render the placeholder and any ad that arrives later.
                    count = 4

                    mutableList?.add(Sc<Any>().setType(9))

                    showRecommendAdapter()
                } else {
                    count = 0
                    // The types are 5 for common devices, 4 for in use, 3 for reservations and 2
                    // for unpaid; because the responses race, section order follows the order they
                    // arrive.
                    loadProducts(5)
                    loadProducts(4)
                    loadProducts(3)
                    loadProducts(2)
                }
            }
        })
    }

    /**
     * 清空广告数据缓存
     */
    private fun clearSspCache() {
        // Blanks every SSP ad id in Preferences; showBanner and the order-list ad loads skip a
        // slot whose id is empty, so no ad is requested until the ids are stored again.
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
    }

    /**
     * Reads the whole bitmap row by row through getPixels with stride width, rebuilds each pixel
     * opaque through Color.rgb and drops pure white and black, so the array is width*height ints.
     * For example, 0x80FF0000 becomes 0xFFFF0000 and is kept, while 0x00FFFFFF becomes Color.WHITE
     * and is dropped.
     */
    fun getPixelColors(bitmap: Bitmap): ArrayList<Int> {
        val width = bitmap.width
        val height = bitmap.height
        val size = width * height
        val pixels = IntArray(size)

        val pixColors = ArrayList<Int>()
        bitmap.getPixels(
            pixels, 0, width, 0, 0,
            width, height
        )
        // 1.把像素点保存进一个数组
        for (item in pixels) {
            // and and shr are infix calls evaluated left to right, so this is (item and 0xff0000)
            // shr 16; for 0xFF3399CC the channels come out as red 51, green 153 and blue 204.
            val red = item and 0xff0000 shr 16
            val green = item and 0x00ff00 shr 8
            val blue = item and 0x0000ff

            // 2.过滤掉白色和黑色
            val color = Color.rgb(red, green, blue)
            if (color != Color.WHITE && color != Color.BLACK) {
                pixColors.add(color)
            }
        }
        return pixColors
    }

    /**
     * Launches on IO, and getProducting then launches its own coroutine on the default dispatcher,
     * so the request does not start in the caller's frame.
     */
    private fun loadProducts(type: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            getProducting(type)
        }
    }

    /**
     * Requests the weather for the city and reads forecast[0].type to choose the icon and the
     * drying tip, then shows the temperature "wendu" with the tip. The inner try only covers
     * building and subscribing, so it does not cover the result callback; the outer one covers
     * only the launch.
     */
    private fun loadWeather(city: String) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                try {

                    Logcat.d("getWeather")

                    val map = ArrayMap<String, Any>()

                    val weatherObservable = (mActivity as BaseMvpActivity1<*, *>).invokeHttpApi(
                        HttpApiService::class.java,
                        "getWeatherInfo",
                        arrayOf(String::class.java),
                        arrayOf(city)
                    ) as Observable<HttpResult<Any>>

                    weatherObservable.subscribe(object : HttpResultCall<HttpResult<Any>>() {
                        override fun onResult(t: HttpResult<Any>?) {
                            Logcat.d("getWeather --> onCompleted ${t?.data} ${Thread.currentThread().name}")

                            if (t != null) {
                                val json = "onCompleted: " + Gson().toJson(t)

                                // The data is expected to be a Gson LinkedTreeMap containing a
                                // "forecast" list and "wendu"; any other shape throws
                                // ClassCastException, and an empty forecast list throws on [0].
                                val map = t.data as LinkedTreeMap<String, Any>
                                val forecast = map["forecast"] as List<LinkedTreeMap<String, Any>>

                                val today = forecast[0]
                                val type = today["type"] as String
                                var tips = "宜晾晒"
                                // The checks run in order on substrings: sunny (晴), rain (雨),
                                // cloudy (多云) or overcast (阴), dust, haze or sand (尘, 霾, 沙), snow
                                // (雪), then anything else. Only the sunny and cloudy branches keep
                                // the tip "宜晾晒"; every other branch sets "请收衣". Because sunny is
                                // tested first, a type that contains both 晴 and 雨 gets the sun
                                // icon.
                                if (type.contains("晴")) {
                                    weatherIcon?.setImageDrawable(resources.getDrawable(R.drawable.sun))
                                } else if (type.contains("雨")) {
                                    weatherIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_rain))
                                    tips = "请收衣"
                                } else if (type == "多云" || type.contains("阴")) {
                                    weatherIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_cloud))
                                } else if (type.contains("尘") || type.contains("霾") || type.contains(
                                        "沙"
                                    )
                                ) {
                                    weatherIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_chen))
                                    tips = "请收衣"
                                } else if (type.contains("雪")) {
                                    weatherIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_snow))
                                    tips = "请收衣"
                                } else {
                                    weatherIcon?.setImageDrawable(resources.getDrawable(R.drawable.icon_cloud))
                                    tips = "请收衣"
                                }

                                // For example, wendu 25 with type "晴" shows "25℃ 宜晾晒".
                                val weatherLine = "${map["wendu"]}℃ $tips"

                                weatherText?.text = weatherLine
                            }
                        }
                    })
                } catch (t: Throwable) {

                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Makes the header 198dp tall and pushes the scroll view down by the same amount, places the
     * pay view below the toolbar and status bar, and sets the weather view to overlap the bottom
     * of the pay view. The bottom banner starts hidden, with its image click and touch handlers
     * attached.
     */
    override fun initView() {

        ablBar?.setOnClickListener(NoOpClickListener)

        //更新状态
        StatusBarUtil.setLightMode(activity)

        ablBar?.layoutParams?.height = dp2px(198f)

        val layoutParams = nsv_main.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = dp2px(198f)

        val toolbarLP = toolbar!!.layoutParams as ConstraintLayout.LayoutParams

        val payLP = payView!!.layoutParams as ConstraintLayout.LayoutParams

        // If dp2px(10f) returns 30, a 168px toolbar and a 72px status bar give a top margin of
        // 270px.
        payLP.topMargin = toolbarLP.height + statusBarHeight + dp2px(10f)

        val weatherViewLP = weatherView!!.layoutParams as ConstraintLayout.LayoutParams
        // The 40 is raw pixels, not dp, so the overlap with the pay view shrinks visually on
        // denser screens.
        weatherViewLP.topMargin = payLP.topMargin + payLP.height - 40
        weatherViewLP.rightMargin = payLP.rightMargin

        clTop?.background = context?.getDrawable(R.color.index_bg)
        clBottom?.background = context?.getDrawable(R.color.index_bg)

        adsLayout?.let {
            it.visibility = View.GONE

            val sspImage = it.findViewById<ImageView>(R.id.banner_ssp_image)
            sspImage.setOnClickListener(BottomAdClickListener(this))


            // Records touch-down and touch-up coordinates for the banner macros and returns false,
            // so the touch still reaches the click handling; BannerAdListener later replaces this
            // listener with BannerTouchListener.
            it.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        //按下
                        val x = event.x
                        bannerParams["__DOWN_X__"] = "${x.toInt()}"
                        bannerParams["__DOWN_Y__"] = "${event.y.toInt()}"
                    }
                    MotionEvent.ACTION_UP -> {
                        //抬起
                        val x = event.x
                        bannerParams["__UP_X__"] = "${x.toInt()}"
                        bannerParams["__UP_Y__"] = "${event.y.toInt()}"
                    }
                }
                false
            }
        }

        // The default request size is the full screen width by 50dp; showBanner overwrites it with
        // 280dp before it loads.
        bannerParams["__REQ_WIDTH__"] = "${resources.displayMetrics.widthPixels}"
        bannerParams["__REQ_HEIGHT__"] = "${dp2px(50f)}"

    }

    /**
     * Builds the two pages, binds them to the pager and the tabs, styles the location label and
     * fetches the ads configuration. The pages are created fresh here, so any earlier viewList
     * content is dropped.
     */
    override fun setData(savedInstanceState: Bundle?) {
        Logcat.d("setData")

        ablBar?.addOnOffsetChangedListener(this)

        viewList = ArrayList(2)
        viewList.add(PullToLoadView(mActivity))
        viewList.add(PullToLoadView(mActivity))
        mutableList = ArrayList()

        // "0" is the orderType passed to getOrderList for the history page.
        initPage(viewList[1] as PullToLoadView, "0")
        val pullToLoadView = viewList[0] as PullToLoadView
        setProductRecommends(pullToLoadView)

        mOrderPage.adapter = RollPagerAdapter(viewList)
        mTabOrder?.setupWithViewPager(mOrderPage)

        mTabOrder?.run {
            setTabTextColors(
                colorOf(R.color.text_black_999),
                colorOf(R.color.text_black_333)
            )//设置tab的类型（标题的颜色，有状态之分）
            setSelectedTabIndicatorColor(colorOf(R.color.text_blue_39F))//设置Tab的指示器颜色
        }

        // The selected tab shows a bold 18sp custom TextView; onTabUnselected removes the custom
        // view, so the tab falls back to the TabLayout text colours set above.
        mTabOrder?.getTabAt(0)?.run {
            setText("当前")
            val textView = TextView(activity)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            textView.setTextColor(colorOf(R.color.text_black_333))
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textView.text = text
            setCustomView(textView)
        }

        mTabOrder?.getTabAt(1)?.run {
            setText("历史")
        }

        mTabOrder?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.setCustomView(null)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // Both branches reload the page for the chosen tab, so every selection starts a
                // fresh load; a null tab reaches the else branch and throws on tab!!.
                if (tab != null && tab.position == 0) {
                    (viewList[0] as PullToLoadView).initLoad()
                } else {
                    (viewList[tab!!.position] as PullToLoadView).initLoad()
                }

                val textView = TextView(activity)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                textView.setTextColor(colorOf(R.color.text_black_333))
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                textView.text = tab!!.text
                tab.setCustomView(textView)
            }

        })

        commentImg?.setImageResource(R.drawable.icon_alert)
        commentImg?.visibility = View.VISIBLE

        cancelText?.visibility = View.VISIBLE
        val locationDrawable = ContextCompat.getDrawable(
            activity!!,
            R.drawable.location
        )
        cancelText?.setCompoundDrawablesWithIntrinsicBounds(
            locationDrawable, null, null, null
        )
        cancelText?.compoundDrawablePadding = getDimensionPixelSizeById(R.dimen.px_3)
        cancelText?.setTextColor(ContextCompat.getColor(activity!!, R.color.text_black_333))
        cancelText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

        getAdsConfiguration()
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the 10-second timer and nulling it lets the next in-use response start a new
        // one.
        clearViewCache()
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * Sets the item spacing and the paging callback for an order page; it loads right away only
     * for a logged-in user, and otherwise waits for getData or a tab selection.
     */
    @SuppressLint("CheckResult")
    private fun initPage(pullToLoadView: PullToLoadView, position: String) {
        pullToLoadView.setLoadingColor(R.color.colorPrimary)

        pullToLoadView.recyclerView.addItemDecoration(SimplePaddingDecoration(R.dimen.dp_6))

        pullToLoadView.setPullCallback(InitPageCallback(position, pullToLoadView, pullToLoadView))
        if (Constants.CURRENT_USER != null) {
            pullToLoadView.initLoad()
        }
    }

    /**
     * Looks up the system dimension "status_bar_height" by name; getIdentifier returns 0 when it
     * is absent, and getDimensionPixelSize(0) then throws Resources.NotFoundException. activity!!
     * requires the fragment to be attached.
     */
    val statusBarHeight: Int
        get() {
            val resourceId = activity!!.resources!!.getIdentifier(
                "status_bar_height",
                "dimen", "android"
            )
            return activity!!.resources!!.getDimensionPixelSize(resourceId)
        }

    /**
     * Logged-out users go to login instead; the target gets deviceType "1" and the current
     * schoolId, which may still be "0".
     */
    private fun openNearbyDevices() {
        val cls =
            if (Constants.CURRENT_USER == null)
                LoginActivity::class.java
            else
                NearbyDevicesListActivity::class.java
        val intent = Intent(BaseApplication.getApplication(), cls)
        intent.putExtra("deviceType", "1")
        intent.putExtra("mSchoolId", schoolId)
        startActivity(intent)
    }

    /**
     * Both coarse and fine location must already be granted; otherwise an explanation dialog
     * appears before the system prompt.
     */
    @TrackClick(location = "首页", value = R.id.ll_order, eventName = "附近设备")
    fun onclickOrder(view: View) {
        val hasPermissions = EasyPermissions.hasPermissions(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        Logcat.d("onclickOrder --> hasPermissions = $hasPermissions")
        if (!hasPermissions) {
            requestLocationPermission()
        } else {
            //有访问地理位置的权限
            openNearbyDevices()
        }
    }

    /**
     * The positive button requests both location permissions with requestCodeNearby, and the
     * outcome returns through onRequestPermissionsResult to onPermissionsGranted or
     * onPermissionsDenied.
     */
    private fun requestLocationPermission() {
        MaterialDialog(requireContext()).show {
            title(R.string.request_permissions_intro)
            message(R.string.request_permissions_4_location)
            positiveButton(R.string.sure) {
                dismiss()
                EasyPermissions.requestPermissions(
                    this@IndexFragment, resources.getString(R.string.request_permissions_4_location),
                    requestCodeNearby,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            negativeButton(R.string.cancel, null, DismissDialogHandler)
        }
    }

    /**
     * Logged-out users are sent to login instead of the scanner.
     */
    private fun openZxing() {
        val cls =
            if (Constants.CURRENT_USER == null)
                LoginActivity::class.java
            else
                ZxingActivity::class.java
        startActivity(Intent(mActivity, cls))
    }

    /**
     * The view may be null because onRequestPermissionsResult calls this again with no view.
     */
    @TrackClick(value = R.id.cl_scan)
    fun onclickZxing(view: View?) {

        val camera = Manifest.permission.CAMERA

        val hasPermissions = EasyPermissions.hasPermissions(requireContext(), camera)

        Logcat.d("onclickZxing --> hasPermissions = $hasPermissions")

        if (hasPermissions) {
            // 拥有相机权限
            openZxing()

        } else {
            //没有相机权限
            MaterialDialog(requireContext()).show {
                title(R.string.request_permissions_intro)
                message(R.string.request_permissions_4_camera)
                positiveButton(R.string.sure) {
                    dismiss()
                    EasyPermissions.requestPermissions(
                        this@IndexFragment, resources.getString(R.string.request_permissions_4_camera),
                        requestCodeZxing, camera
                    )
                }
                negativeButton(R.string.cancel, null, DismissDialogAction)
            }
        }
    }

    //Zxing操作
    private val requestCodeCamera = 1111


    //附近的设备
    private val requestCodeLocation = 1122

    /**
     * Logged-out users are sent to login instead of the message list.
     */
    @TrackClick(value = R.id.iv_msg, location = "首页", eventName = "系统消息")
    fun onclickIMessage(view: View) {
        val cls =
            if (Constants.CURRENT_USER == null)
                LoginActivity::class.java
            else
                MessageActivity::class.java
        startActivity(Intent(mActivity, cls))
    }

    /**
     * Logged-out users are sent to login instead of school authentication.
     */
    @TrackClick(value = R.id.btn_auth, location = "首页", eventName = "学校认证")
    fun onclickSchool(view: View) {
        val cls =
            if (Constants.CURRENT_USER == null)
                LoginActivity::class.java
            else
                AuthorActivity::class.java
        startActivity(Intent(mActivity, cls))
    }

    /**
     * Codes used by the dialogs in this class; 1111 and 1122 are also handled in the dispatch
     * below.
     */
    private val requestCodeZxing = 111
    private val requestCodeNearby = 112

    /**
     * Dispatches by request code. EasyPermissions reports the granted and denied subsets
     * separately, so for the two location permissions a single request can reach both this method
     * and onPermissionsDenied.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Logcat.d("onPermissionsGranted\nrequestCode = $requestCode\nperms = ${perms.toString()}")

        when (requestCode) {
            requestCodeZxing -> {
                openZxing()
            }
            requestCodeNearby -> {
                openNearbyDevices()
            }
            // Code 1111 opens the scanner only when the camera and both storage permissions are
            // all held.
            requestCodeCamera -> {
                val hasPermissions = EasyPermissions.hasPermissions(
                    AppApplication.INSTANCE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (hasPermissions)
                    openZxing()
            }
            requestCodeLocation -> {
                openNearbyDevices()
            }
            else -> Logcat.d("onPermissionsGranted 其它权限被同意\nperms = ${perms.toString()}")
        }
    }

    /**
     * Shows the settings dialog for every request code whenever any requested permission is
     * denied.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Logcat.d("onPermissionsDenied\r\nIndexFragment\r\nrequestCode = $requestCode\nperms = ${perms.toString()}")

        AppSettingsDialog.Builder(this)
            .setTitle("授予权限")
            .setRationale("该应用缺少运行权限，可能会导致应用无法正常使用。请点击\"设置\"->\"权限管理\"打开所需权限")
            .setPositiveButton(R.string.sure)
            .setNegativeButton(R.string.cancel)
            .build()
            .show()
    }

    /**
     * Passes every result to EasyPermissions; code 1111 then runs the scan click again, which
     * opens the scanner if the camera is now granted or shows the explanation dialog again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        if (requestCode == requestCodeCamera) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@IndexFragment)
            onclickZxing(null)
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@IndexFragment)
        }
    }

    /**
     * Registers through the application context's LocalBroadcastManager; onDetach unregisters, so
     * broadcasts reach the receiver only while the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logcat.d("IndexFragment --> onAttach")
        val filter = IntentFilter("CURRENT_USER")
        LocalBroadcastManager.getInstance(AppApplication.INSTANCE.applicationContext)
            .registerReceiver(userInfoReceiver, filter)
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(AppApplication.INSTANCE.applicationContext)
            .unregisterReceiver(userInfoReceiver)
    }

    /**
     * Stops the weather polling; any exception raised while unsubscribing is ignored so that
     * super.onPause() still runs.
     */
    override fun onPause() {
        try {
            if (subscribe != null) {
                if (!subscribe?.isUnsubscribed!!) {
                    subscribe?.unsubscribe()
                }
            }
        } catch (e: Exception) {
        }
        super.onPause()
    }

    /**
     * On each resume it shows the bottom banner unless the user closed it, refreshes the page and
     * school, and polls for a city until the weather has been loaded once.
     */
    override fun onResume() {
        Logcat.d("onResume")
        super.onResume()

        if (!userClosed) {
            //获取底部轮播图
            showBanner()
        }

        getData()

        if (!hasGetWeather) {
            // Ticks every second on an IO thread. While no city is known, each tick reinitialises
            // the application with the channel and restarts location updates. The first tick that
            // finds a city loads the weather and sets hasGetWeather, and the tick after that
            // unsubscribes.
            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Long> {
                    override fun onNext(t: Long?) {
                        if (hasGetWeather) {
                            subscribe?.unsubscribe()
                        } else {
                            if (!TextUtils.isEmpty(LocationUtil.getCity())) {
                                loadWeather(LocationUtil.getCity())
                                hasGetWeather = true
                            } else {
                                if (activity != null) {
                                    val channel = CommentUtils.getChannel(activity)

                                    (activity?.application as AppApplication).init(channel)

                                    LocationUtil.startUpdates()
                                }
                            }
                        }
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                    }
                })
        } else {
            subscribe = null
        }
    }

    /**
     * Loads the bottom banner only when an ad id is cached and the "TYPE_5" flag is true; the
     * request uses the header's layout-param size, while the report macros get the screen width
     * and 280dp.
     */
    internal fun showBanner() {
        val bottomAdId = Preferences.getInstance().getString2("SSP_INDEX_HOME_BOTTOM", "")
        if (bottomAdId.isNotEmpty() && Preferences.getInstance().getBoolean("TYPE_5", false)) {

            val layoutParams = ablBar!!.layoutParams as ConstraintLayout.LayoutParams
            val width = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels
            val height = dp2px(280f)

            bannerParams["__REQ_WIDTH__"] = "$width"
            bannerParams["__REQ_HEIGHT__"] = "$height"

            loadAd(bottomAdId, layoutParams.width, layoutParams.height, BannerAdListener())
        }
    }


    /**
     * Cleared by close(); once false, refreshes stop requesting the ad and late responses are
     * dropped.
     */
    private var adVisible = true

    /**
     * Removes the ad section if it is the adapter's last item, then opens the ad's page; the
     * adapter must be a SecAdapter with at least one section.
     */
    override fun onAdClick(t: AdsDto?) {

        val pullToLoadView = viewList[0] as PullToLoadView
        val recyclerView = pullToLoadView.recyclerView
        val adapter = recyclerView?.adapter as SecAdapter?

        val data = adapter!!.data
        if (data != null && data[data.size - 1].type == 10) {
            data.removeAt(data.size - 1)
            adapter.setData(data)
        }

        onNewsItemClick(t)
    }

    /**
     * Only blocks future ad sections; an ad already shown stays until the next refresh rebuilds
     * the list.
     */
    override fun close() {
        adVisible = false
    }

    /**
     * A null adsDto still starts the activity, just with a null "url" extra.
     */
    private fun onNewsItemClick(adsDto: AdsDto?) {
        mActivity?.startActivity(
            Intent(mActivity, NewsDetail2Activity::class.java)
                .putExtra("url", adsDto?.redirectAddress)
        )
    }

    /**
     * Each call builds a new SecAdapter over the shared mutableList. For example, after responses
     * for types 5, 4 and 3, count is 3 and nothing is drawn; the type-2 response makes it 4 and
     * renders. An ad arriving after that renders again.
     */
    fun showRecommendAdapter() {
        if (count != 4) return
        val pullToLoadView = viewList[0] as PullToLoadView
        val adapter = SecAdapter(mActivity, mutableList, this)
        pullToLoadView.recyclerView.adapter = adapter
        pullToLoadView.setComplete()
    }

    /**
     * For a range of 300 and an offset of -100, abs is 100, so alpha is 255 - 85 = 170, about 0.67
     * opacity. The expanded toolbar stays visible because 100 is not greater than 100, and the pay
     * view alpha is 200/300, about 0.67. At -120 the toolbar is hidden.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

        val abs = Math.abs(verticalOffset)
        val totalScrollRange = appBarLayout.totalScrollRange

        // A range of zero would divide by zero in both alpha formulas, so the method returns
        // first.
        if (totalScrollRange == 0) return

        val alpha = 255 - 255 * abs / totalScrollRange

        if (abs > totalScrollRange / 3) {

            tlExpand?.visibility = View.GONE
        } else {
            tlExpand?.visibility = View.VISIBLE
        }

        tlExpand?.alpha = alpha / 255f

        payView?.alpha = ((totalScrollRange - abs) / (totalScrollRange * 1.0)).toFloat()
    }

    /**
     * Requests page 1 of one product group near the current coordinates under parentId schoolId,
     * with size 3 for type 5 and 30 otherwise. The callback swaps this type's section for the new
     * data and always increments count, so a failed or empty response still counts toward the four
     * needed for rendering.
     */
    private fun getProducting(type: Int) {
        GlobalScope.launch {
            val map = ArrayMap<String, String?>()
            map["longitude"] = LocationUtil.getLongitude().toString()
            map["latitude"] = LocationUtil.getLatitude().toString()
            map["page"] = "1"
            map["size"] = if (type == 5) "3" else "30"
            map["userId"] = Preferences.getInstance().userId
            map["parentId"] = schoolId
            // Only types 2 to 5 are passed by setProductRecommends, and each maps to its own
            // service id.
            val serviceId = when (type) {
                2 -> "product\$noPay"
                3 -> "product\$noStart"
                4 -> "product\$use"
                5 -> "product\$recommend"
                else -> ""
            }
            (HttpManage.create(
                HttpApiService::class.java,
                serviceId, arrayOf<Class<*>>(ArrayMap::class.java),
                arrayOf<Any>(map)
            ) as Observable<HttpResult<List<LaundryBean>>>)
                .subscribe(object :
                    ProductingCallback(this@IndexFragment) {
                    public override fun onCompleted(httpResult: HttpResult<List<LaundryBean>>?) {
                        // The last section of this type is removed; normally there is at most one,
                        // because each refresh clears the list.
                        var oldSection: Sc<Any>? = null
                        for (i in mutableList.orEmpty()) {
                            if (i.type == type) {
                                oldSection = i
                            }
                        }
                        if (oldSection != null) mutableList?.remove(oldSection)
                        if (httpResult != null && httpResult.code == "1000") {
                            val data = httpResult.data
                            // An empty result leaves no section of this type, although count still
                            // increases below.
                            if (data.isNotEmpty()) {
                                when (type) {
                                    2 -> mutableList?.add(
                                        Sc<Any>().setName("待支付").setType(type)
                                            .setData(httpResult.data)
                                    )

                                    3 -> mutableList?.add(
                                        Sc<Any>().setName("预约订单").setType(type)
                                            .setData(httpResult.data)
                                    )
                                    4 -> {
                                        // At the moment the section is built, ad.element holds
                                        // whatever the listener has set so far, which may still be
                                        // null.
                                        val ad = Ref.ObjectRef<AdDto?>()
                                        val currentUseAdId = Preferences.getInstance()
                                            .getString2("SSP_INDEX_CURRENT_USE", "")
                                        if (currentUseAdId!!.isNotEmpty()) {
                                            // ProductingAdListener fills in ad and puts it on
                                            // the "正在使用" section when it arrives.
                                            loadAd(
                                                currentUseAdId,
                                                1000,
                                                200,
                                                ProductingAdListener(this, ad)
                                            )
                                        }
                                        // The section gets the device list as it stood before this
                                        // response, and the loop below changes that same list
                                        // object; on the first response it passes null.
                                        mutableList?.add(
                                            Sc<Any>().setName("正在使用").setAdDto(ad.element).setType(type).setData(httpResult.data)
                                                .setContent(deviceList as List<Any>?)
                                                .setTime10s(subscription != null)
                                        )
                                        if (deviceList == null) {
                                            deviceList = ArrayList()
                                        }
                                        // For each returned device, an older entry with the same
                                        // id is dropped and the device is re-added only if
                                        // processType is 1 and washStatus is 2. For example, id 7
                                        // at washStatus 3 leaves the list, while devices missing
                                        // from this response stay.
                                        for (device in httpResult.data) {
                                            var found = false
                                            var oldDevice: LaundryBean? = null
                                            for (i in deviceList!!) {
                                                if (i.id == device.id) {
                                                    found = true
                                                    oldDevice = i
                                                }
                                            }
                                            if (found && oldDevice != null) deviceList?.remove(oldDevice)
                                            if (device.processType == 1) {
                                                if (device.washStatus == 2) {
                                                    deviceList?.add(device)
                                                }
                                            }
                                        }
                                        // Cancelling first keeps at most one timer pending. A new
                                        // 10-second one-shot starts only while in-use devices
                                        // remain, and it is delivered on the main thread.
                                        subscription?.unsubscribe()
                                        subscription = null
                                        // 有使用中的设备且未启动定时器时，启动10秒定时器
                                        if (deviceList!!.isNotEmpty() && subscription == null) {
                                            subscription =
                                                Observable.timer(
                                                    10,
                                                    TimeUnit.SECONDS
                                                )
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(com.prilelor.ui.fragment.InitLoadAction(this))
                                        }

                                    }

                                    5 -> mutableList?.add(
                                        Sc<Any>().setName("常用设备").setType(type)
                                            .setData(httpResult.data)
                                    )
                                }
                            }
                        }
                        // Incremented for every outcome, including a null result, a non-"1000"
                        // code or empty data.
                        count++
                        showRecommendAdapter()
                    }
                })
        }
    }

    private class InitLoadAction : Action1<Long?> {
        override fun call(aLong: Long?) {
        }
    }


    /**
     * On code "1000" with at least one ad, stores the first ad and its 16dp request-size macros on
     * the order adapter, refreshes it and reports the impression URLs in pm; any exception is
     * printed.
     */
    private class TopAdListener(val adapter: OrderListAdapter) : AdListener {
        override fun onAdResult(result: HttpResult<SspAdDto>?) {
            try {
                if (result != null) {
                    if (result.code == "1000") {
                        if ((result.data
                                ?.ads?.size ?: 0) > 0
                        ) {
                            val map = initRequestMap
                            map["__REQ_WIDTH__"] = dp2px(16f).toString()
                            map["__REQ_HEIGHT__"] = dp2px(16f).toString()
                            adapter.topAdDto = result.data?.ads!![0]
                            adapter.topAdMap = map
                            adapter.notifyDataSetChanged()
                            val pm = adapter.topAdDto?.pm
                            if (pm != null && pm.isNotEmpty()) {
                                GlobalScope.launch {
                                    reportUrlsWithMacros(adapter.topAdDto?.pm, map)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same flow as TopAdListener for the bottom slot, with a request width of 1000 and a height of
     * 40dp.
     */
    private class BottomAdListener(val adapter: OrderListAdapter) : AdListener {
        override fun onAdResult(result: HttpResult<SspAdDto>?) {
            try {
                if (result != null) {
                    if (result.code == "1000") {
                        if ((result.data
                                ?.ads?.size ?: 0) > 0
                        ) {
                            val map = initRequestMap
                            map["__REQ_WIDTH__"] = "1000"
                            map["__REQ_HEIGHT__"] = dp2px(40f).toString()
                            adapter.bottomAdDto = result.data?.ads!![0]
                            adapter.bottomAdMap = map
                            adapter.notifyDataSetChanged()
                            val pm = adapter.bottomAdDto?.pm
                            if (pm != null && pm.isNotEmpty()) {
                                GlobalScope.launch {
                                    reportUrlsWithMacros(adapter.bottomAdDto?.pm, map)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Records the tracking event and opens the order details with the order's id, device type,
     * base name, product name, number and creation time; data!! requires a non-null order.
     */
    private class OrderItemClickListener(val fragment: IndexFragment) :
        HolderAdapter.OnItemClickListener<OrderBean?> {
        override fun onItemClick(v: View?, data: OrderBean?, position: Int) {
            Tracker.getInstance(fragment.mActivity?.applicationContext)
                .trackMethodInvoke("订单", "跳转订单详情界面")
            val intent = Intent(fragment.mActivity, MOrderDetailsActivity::class.java)
            intent.putExtra("mOrderId", data!!.id) // 订单id
            intent.putExtra("deviceType", data.deviceType) // 设备类型
            intent.putExtra("baseName", data.baseName) // 基地名称
            intent.putExtra("productName", data.productName) // 产品名称
            intent.putExtra("orderNo", data.orderNo) // 订单编号
            intent.putExtra("createTime", data.createTime) // 创建时间
            fragment.startActivity(intent)
        }
    }

    /**
     * Loads the order list for the user and orderType, 20 items per page, with the page number
     * sent as a string.
     */
    inner class InitPageCallback(private val orderType: String?, private val listView: PullToLoadView, pullView: PullToLoadView)
        : PullCallbackImpl(pullView) {
        override fun requestData(page: Int, refresh: Boolean) {
            val api = (mActivity as BaseMvpActivity1<*, *>).invokeHttpApi(HttpApiService::class.java,
                    "getOrderList", arrayOf(String::class.java, String::class.java, String::class.java, String::class.java),
                    arrayOf(Preferences.instance.userId, orderType, "" + page, "20")) as Observable<HttpResult<List<OrderBean>>>
            api.subscribe(RequestDataCallback(page, refresh))
        }

        /**
         * For a logged-out user with an existing adapter, it empties the list and finishes
         * loading. Otherwise it builds the adapter for this page, attaches the detail click
         * handler and loads the top and bottom ads whose ids are cached.
         */
        inner class RequestDataCallback(private val page: Int, private val refresh: Boolean) : HttpResultCall<HttpResult<List<OrderBean>>>() {
            override fun onCompleted(t: HttpResult<List<OrderBean>>?) {
                // A logged-out user with no adapter yet falls through and builds one from the
                // response.
                val currentUser = Constants.CURRENT_USER
                if (currentUser == null) {
                    val recyclerView = listView.recyclerView
                    if (recyclerView.adapter != null) {
                        (recyclerView.adapter as HolderAdapter<OrderBean>).setListData(ArrayList(0))
                        finishLoading()
                        return
                    }
                }
                val adapter = buildAdapter(page, t?.data, OrderListAdapter::class.java, refresh)
                adapter?.setOnItemClickListener(OrderItemClickListener(this@IndexFragment))
                val topAdId = Preferences.instance.getString2("SSP_INDEX_HISTORY_TOP_RIGHT_TEXT", "")
                if (topAdId.isNotEmpty())
                    loadAd(topAdId, dp2px(16f), dp2px(16f), TopAdListener(adapter))
                val bottomAdId = Preferences.instance.getString2("SSP_INDEX_HISTORY_BOTTOM_TEXT", "")
                if (bottomAdId.isNotEmpty())
                    loadAd(bottomAdId, 1000, dp2px(40f), BottomAdListener(adapter))
                finishLoading()
            }
        }
    }

    /**
     * Takes the first ad, loads its image into the banner, attaches the close, click and touch
     * handlers, shows the layout and reports the impression URLs with bannerParams; a null or
     * empty ad list leaves the banner as it was.
     */
    inner class BannerAdListener : AdListener {
        override fun onAdResult(result: HttpResult<SspAdDto>?) {
            Logcat.logWithDefaultTag("showBanner:${result?.data}")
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
                    if (!bottomAd!!.pm.isNullOrEmpty()) {
                        GlobalScope.launch {
                            reportUrlsWithMacros(bottomAd!!.pm, bannerParams)
                        }
                    }
                }
            }
        }
    }

    /**
     * userClosed lasts for this fragment instance, so onResume stops requesting the banner once
     * the user has closed it.
     */
    inner class CloseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            adsLayout?.visibility = View.GONE
            //用于标识当前的IndexFragment被用户手动关闭过Banner
            userClosed = true
        }
    }

    /**
     * Sets a fresh timestamp and the view's size in pixels, then hands the ad and the macros to
     * handleAdClick in a coroutine; v!! requires the clicked view.
     */
    inner class BannerClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (bottomAd != null) {
                GlobalScope.launch {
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

    /**
     * Stores touch-down and touch-up coordinates relative to the view and returns false, so
     * BannerClickListener still receives the click.
     */
    inner class BannerTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event!!.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    bannerParams["__DOWN_X__"] = event.x.toInt().toString()
                    bannerParams["__DOWN_Y__"] = event.y.toInt().toString()
                }
                MotionEvent.ACTION_UP -> {
                    bannerParams["__UP_X__"] = event.x.toInt().toString()
                    bannerParams["__UP_Y__"] = event.y.toInt().toString()
                }
            }
            return false
        }
    }
}
