/*
 * Builds the home screen: a collapsing app bar whose two title views cross-fade as it scrolls,
 * over a two-tab pager of pull-to-load lists. The first page gathers four device sections,
 * requested in parallel, plus an optional ad entry into mutableList, and installs an adapter only
 * once count reaches four. The second page pages the user's orders. Each onResume reloads the
 * selected page and resolves schoolId, from the account when signed in or from location otherwise;
 * later section requests send that id. Toolbar clicks lead to scanning, messages, school
 * authentication or nearby devices, routing signed-out users to login and asking for camera or
 * location permission first.
 */
package com.prilelor.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AdsConfigurationBean2
import com.prilelor.model.dto.AdsDto
import com.prilelor.model.dto.AdsLocationBean
import com.prilelor.model.dto.AdsPlatformBean
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.Sc
import com.prilelor.model.dto.SchoolDto
import com.prilelor.model.dto.SchoolUser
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
import com.prilelor.ui.widget.NoScrollViewPager
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.color
import com.prilelor.utils.dimenPx
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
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
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@Layout(R.layout.fragment_index)
@SuppressLint("NonConstantResourceId")
class IndexFragment2 : SuperFragment(), AppBarLayout.OnOffsetChangedListener, SecAdapter.AdsCloseLinster,
    EasyPermissions.PermissionCallbacks {

    /**
     * The getter builds a new fragment on every access, so callers never share one instance.
     */
    companion object {
        val instance: IndexFragment2
            get() = IndexFragment2()
    }

    /**
     * Shows the resolved school name, or a failure text when location is not ready; a click on it
     * also starts the scan flow through onclickIZxing.
     */
    @ViewIn(R.id.cancel_text)
    private var locationText: TextView? = null

    @ViewIn(R.id.comment_img)
    private var commentImg: ImageView? = null

    @ViewIn(R.id.abl_bar)
    private var appBarLayout: AppBarLayout? = null

    /**
     * lateinit, so it must be bound before setData assigns its adapter.
     */
    @ViewIn(R.id.task_page)
    lateinit var mOrderPage: NoScrollViewPager

    @ViewIn(R.id.tab_order)
    var mTabOrder: TabLayout? = null

    /**
     * Entries for the first page. loadPage clears it, and each section reply first drops the last
     * entry of its own type, so a repeated reply replaces an entry instead of adding a second one.
     */
    internal var mutableList: MutableList<Sc<Any>>? = null
    /**
     * Devices from the type 4 reply whose processType is 1 and washStatus is 2. It survives
     * reloads and decides whether the 10-second refresh timer runs.
     */
    internal var deviceList: ArrayList<LaundryBean>? = null

    @ViewIn(R.id.tl_collapse)
    private var collapseTitle: View? = null

    @ViewIn(R.id.tl_expand)
    private var expandTitle: View? = null

    /**
     * Its alpha falls from 1 to 0 as the app bar collapses.
     */
    @ViewIn(R.id.v_pay)
    private var vPay: View? = null

    /**
     * The pending one-shot 10-second reload timer; non-null means a reload is scheduled. It is
     * cancelled in onDestroyView and before each new timer is started.
     */
    var subscription: Subscription? = null
    /**
     * How many of the four section requests have answered in the current load; setupAdapter does
     * nothing until it equals 4.
     */
    var count = 0

    /**
     * REQUEST_CAMERA is requested through EasyPermissions, REQUEST_LOCATION through
     * Fragment.requestPermissions; both results come back through onRequestPermissionsResult and
     * the EasyPermissions callbacks.
     */
    private val REQUEST_CAMERA = 1111
    private val REQUEST_LOCATION = 1122
    /**
     * "0" means no school is resolved. It is sent as parentId in section requests and as the
     * mSchoolId extra for nearby devices.
     */
    private var schoolId = "0"
    /**
     * Index 0 holds the home sections page and index 1 the orders page; setData replaces the list.
     */
    internal var viewList: MutableList<View> = java.util.ArrayList(2)

    override fun initView() {
    }

    /**
     * After this, loadPage stops calling getAds, and ad replies still in flight are dropped.
     */
    override fun close() {
        adsEnabled = false
    }

    /**
     * Removes the ad entry (type 10) when it is the adapter's last item, then opens the detail
     * page at the ad's redirect address.
     */
    override fun onAdClick(adsDto: AdsDto?) {
        val pullToLoadView = viewList[0] as PullToLoadView
        val recyclerView = pullToLoadView.recyclerView
        val adapter = recyclerView.adapter as SecAdapter
        val data = adapter.data
        if (data != null && data[data.size - 1].type == 10) {
            data.removeAt(data.size - 1)
            adapter.setData(data)
        }

        mActivity?.startActivity(
            Intent(
                mActivity,
                NewsDetail2Activity::class.java
            ).putExtra("url", adsDto?.redirectAddress)
        )
    }

    /**
     * Maps the collapse distance to title visibility and alpha. With verticalOffset -60 and
     * totalScrollRange 180: abs is 60, value is 60*255/180 = 85 and value1 is 170 (integer
     * division). 60 is not above 180/3 = 60, so the expanded title stays visible at alpha 170/255
     * ≈ 0.67, the collapsed title is hidden at alpha 0.33, and vPay gets 120/180 ≈ 0.67.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val abs = abs(verticalOffset)
        val totalScrollRange = appBarLayout.totalScrollRange
        // A bar that cannot scroll has a range of 0, which would make the divisions below fail.
        if (totalScrollRange == 0) {
            return
        }
        val value = abs * 255 / totalScrollRange
        val value1 = 255 - abs * 255 / totalScrollRange
        // The titles swap visibility once more than a third of the range is scrolled; alphas
        // change continuously either way.
        if (abs > totalScrollRange / 3) {
            expandTitle?.apply { visibility = View.GONE }
            collapseTitle?.apply { visibility = View.VISIBLE }
        } else {
            expandTitle?.apply { visibility = View.VISIBLE }
            collapseTitle?.apply { visibility = View.GONE }
        }
        expandTitle?.apply { alpha = value1 * 1.0f / 255 }
        collapseTitle?.apply { alpha = value * 1.0f / 255 }
        vPay?.apply { alpha = ((totalScrollRange - abs) / (totalScrollRange * 1.0)).toFloat() }
    }

    /**
     * Wiring order matters here. Both pages are configured first, then the pager gets its adapter,
     * and only then does setupWithViewPager create the tabs, so getTabAt(0) and getTabAt(1) exist
     * when their labels are set.
     */
    override fun setData(bundle: Bundle?) {
        Logcat.d("setData")
        appBarLayout?.addOnOffsetChangedListener(this)
        // A fresh list is built on each call. The callbacks below read the viewList field, not a
        // captured copy, so they see this list.
        viewList = java.util.ArrayList(2)
        viewList.add(PullToLoadView(mActivity))
        viewList.add(PullToLoadView(mActivity))
        mutableList = ArrayList()
        // The orders page passes "0" as the list type to getOrderList.
        initPage(viewList[1] as PullToLoadView, "0")
        setProductRecommends(viewList[0] as PullToLoadView)
        mOrderPage.adapter = RollPagerAdapter(viewList)
        mTabOrder?.setupWithViewPager(mOrderPage)
        mTabOrder?.setTabTextColors(
            color(R.color.text_black_999),
            color(R.color.text_black_333)
        )
        mTabOrder?.setSelectedTabIndicatorColor(color(R.color.text_blue_39F))
        // Tab 0 starts selected, so it gets the bold 18sp custom view here; later, onTabSelected
        // builds the same view and onTabUnselected clears it.
        mTabOrder?.getTabAt(0)?.apply {
            text = "当前"
            val tabTitle = TextView(activity)
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            tabTitle.setTextColor(color(R.color.text_black_333))
            tabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            tabTitle.text = text
            customView = tabTitle
        }
        mTabOrder?.getTabAt(1)?.apply {
            text = "历史"
        }
        mTabOrder?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Selecting either tab reloads its page from scratch.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position == 0) {
                    (viewList[0] as PullToLoadView).initLoad()
                } else {
                    val pullToLoadView = tab?.let { viewList[it.position] } as PullToLoadView
                    pullToLoadView.initLoad()
                }
                val tabTitle = TextView(activity)
                tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                tabTitle.setTextColor(color(R.color.text_black_333))
                tabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tabTitle.text = tab?.text
                tab?.customView = tabTitle
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Dropping the custom view makes the tab draw its plain text again with the tab
                // text colors.
                tab?.customView = null
            }
        })


        commentImg?.setImageResource(R.drawable.icon_alert)
        commentImg?.visibility = View.VISIBLE
        locationText?.visibility = View.VISIBLE
        // activity!! assumes the fragment is attached when setData runs.
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.location)
        locationText?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        locationText?.compoundDrawablePadding = dimenPx(R.dimen.px_3)
        locationText?.setTextColor(ContextCompat.getColor(activity!!, R.color.text_black_333))
        locationText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Only signed-in users fetch the ad configuration here; otherwise the stored TYPE_ flags
        // stay as they are.
        if (Constants.CURRENT_USER != null) {
            getAdsConfiguration()
        }
    }


    /**
     * Registers on the application-wide LocalBroadcastManager; onDetach unregisters on the same
     * instance, so the receiver lives from attach to detach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logcat.d("IndexFragment --> onAttach")
        val filter = IntentFilter("CURRENT_USER")
        LocalBroadcastManager.getInstance(AppApplication.INSTANCE.applicationContext)
            .registerReceiver(userInfoReceiver, filter)
    }

    /**
     * Cancels the 10-second timer so it cannot reload viewList after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.unsubscribe()
        subscription = null
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(AppApplication.INSTANCE.applicationContext)
            .unregisterReceiver(userInfoReceiver)
    }

    /**
     * Every resume reloads the visible page and resolves the school again.
     */
    override fun onResume() {
        Logcat.d("onResume")
        super.onResume()
        refresh()
        getData()
    }

    /**
     * mTabOrder!! requires setData to have run. The page load starts before the school lookup, so
     * this load's section requests carry whatever schoolId holds at that moment.
     */
    private fun getData() {
        val currentItem = mTabOrder!!.selectedTabPosition
        if (viewList[currentItem] is PullToLoadView) {
            (viewList[currentItem] as PullToLoadView).initLoad()
        } else {
            (viewList[0] as PullToLoadView).initLoad()
        }
        Logcat.d("Constants.CURRENT_USER == null\t\t\t\t"+(Constants.CURRENT_USER == null))
        if (Constants.CURRENT_USER == null) {
            getProductSchool()
        } else {
            getUserSchool()
        }
    }

    // Sets up an order list page; position is sent to getOrderList as the list type
    fun initPage(data: PullToLoadView, position: String) {
        // The callback requests getOrderList with userId, the list type, the page number and a
        // page size of "20".
        data.setLoadingColor(R.color.colorPrimary)
        data.recyclerView.addItemDecoration(SimplePaddingDecoration(R.dimen.dp_16))
        data.setPullCallback(object : PullCallbackImpl(data) {
            override fun loadPage(
                page: Int,
                direction: Boolean
            ) {
                ((mActivity as BaseMvpActivity1<*, *>).request(
                    HttpApiService::class.java,
                    "getOrderList",
                    arrayOf(String::class.java, String::class.java, String::class.java, String::class.java),
                    arrayOf(
                        Preferences.instance.userId,
                        position,
                        page.toString() + "",
                        "20"
                    )
                ) as Observable<HttpResult<List<OrderBean>>>).subscribe(object : HttpResultCall<HttpResult<List<OrderBean>>>() {
                    override fun onResult(t: HttpResult<List<OrderBean>>?) {
                        // When signed out, an adapter that already exists is emptied and the reply
                        // is ignored. With no adapter yet, the code falls through to
                        // createAdapter.
                        if (Constants.CURRENT_USER == null) {
                            val recyclerView = data.recyclerView;
                            if (recyclerView?.adapter != null) {
                                val adapter =
                                    recyclerView?.adapter as HolderAdapter<Any>
                                adapter!!.setListData(ArrayList())
                                finishLoad()
                                return;
                            }
                        }
                        // The page number and direction are passed on along with the reply data.
                        val adapter =
                            createAdapter(page, t?.data, OrderListAdapter::class.java, direction)
                        adapter?.setOnItemClickListener(object :
                            HolderAdapter.OnItemClickListener<OrderBean> {
                            override fun onItemClick(
                                itemView: View?,
                                bean: OrderBean?,
                                position: Int
                            ) {
                                // Records a tracking event with fixed labels before opening the
                                // order details.
                                Tracker.getInstance(mActivity?.applicationContext)
                                    .trackMethodInvoke(
                                        "\u8BA2\u5355",
                                        "\u8df3\u8f6c\u8ba2\u5355\u8be6\u60c5\u754c\u9762"
                                    );
                                val intent =
                                    Intent(mActivity, MOrderDetailsActivity::class.java);
                                // Hands the order's id, device type, names, number and creation
                                // time to the details screen.
                                intent.putExtra("mOrderId", (bean as OrderBean).id);
                                intent.putExtra("deviceType", bean.deviceType);
                                intent.putExtra("baseName", bean.baseName);
                                intent.putExtra("productName", bean.productName);
                                intent.putExtra("orderNo", bean.orderNo);
                                intent.putExtra("createTime", bean.createTime);
                                startActivity(intent);
                            }
                        })
                        finishLoad()
                    }
                })
            }
        })

        // Signed-out users get no initial load; the page loads later, when its tab is selected or
        // on resume.
        if (Constants.CURRENT_USER != null) {
            data.initLoad()
        }
    }

    /**
     * Looks up the school from the device coordinates. On code "1000" it stores the id and
     * showName, but if LocationUtil is not ready it overrides the label with a failure text and
     * resets schoolId to "0", discarding the reply's school.
     */
    private fun getProductSchool() {
        GlobalScope.launch (Dispatchers.IO) {
            Logcat.d("getProductSchool")
            val map: ArrayMap<String, Any?> = ArrayMap()
            map["longitude"] = LocationUtil.getLongitude()
            map["latitude"] = LocationUtil.getLatitude()
            ((mActivity as BaseMvpActivity1<*, *>).request(HttpApiService::class.java, "product\$school", arrayOf(ArrayMap::class.java), arrayOf(map)) as Observable<HttpResult<SchoolDto>>).subscribe(object : HttpResultCall<HttpResult<SchoolDto>>() {
                override fun onResult(t: HttpResult<SchoolDto>?) {
                    Logcat.d("getProductSchool --> onCompleted " + (t == null))
                    // Only "1000" counts as success; any other code leaves schoolId and the label
                    // untouched.
                    if (t?.code == "1000") {
                        t.data.also {
                            schoolId = it.id.toString() + ""
                            locationText?.text = it.showName
                            Constants.tempSchoolName = it.showName
                            Logcat.e("IndexFragment", "getProductSchool --> schoolDto.showName = ${it.showName}")
                            if (!LocationUtil.isReady()) {
                                locationText?.text = "\u5b9a\u4f4d\u5931\u8d25"
                                schoolId = "0"
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Resets schoolId to "0" first, so requests made before the reply arrives send "0". On
     * success, the school name goes to the label, tempSchoolName, CURRENT_USER and the stored
     * user; on any other code it falls back to the location-based lookup.
     */
    private fun getUserSchool() {
        GlobalScope.launch (Dispatchers.IO) {
            Logcat.d("getUserSchool")
            schoolId = "0"
            ((mActivity as BaseMvpActivity1<*, *>).request(HttpApiService::class.java, "product\$school", arrayOf(
                String::class.java), arrayOf(Preferences.instance.userId)) as Observable<HttpResult<SchoolUser>>).subscribe(object : HttpResultCall<HttpResult<SchoolUser>>() {
                override fun onResult(t: HttpResult<SchoolUser>?) {
                    Logcat.d("getUserSchool \nt = ${t?.data}")
                    if (t?.code == "1000") {
                        t.data.also {
                            schoolId = it?.schoolId + ""
                            locationText?.text = it?.schoolName
                            Logcat.e("IndexFragment", "getUserSchool --> schoolDto.schoolName = ${it?.schoolName}")
                            Constants.tempSchoolName = it?.schoolName
                            Constants.CURRENT_USER?.school = it?.schoolName
                            Preferences.instance.user.school = it?.schoolName
                        }
                    } else {
                        getProductSchool()
                    }
                }
            })
        }
    }

    /**
     * On a CURRENT_USER broadcast, reloads the ad flags and the account's school; the pages
     * themselves are not reloaded here.
     */
    private val userInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logcat.d("IndexFragment --> onReceive")
            getAdsConfiguration()

            getUserSchool()
        }
    }

    /**
     * Stores ad switches as preference booleans TYPE_1, TYPE_2, TYPE_3 and TYPE_5. A null reply
     * sets only TYPE_5 to false. A non-null reply whose code is not "1000" writes nothing. On
     * success, the flags are reset to TYPE_5 false and TYPE_1–3 true, then overridden from the
     * reply.
     */
    private fun getAdsConfiguration() {
        GlobalScope.launch(Dispatchers.IO) {
            Logcat.d("getAdsConfiguration")
            val map: ArrayMap<String, Any?> = ArrayMap()
            // This local shadows the schoolId field: it uses the current user's schoolId, or "1"
            // when signed out.
            val schoolId = if (Constants.CURRENT_USER != null) Constants.CURRENT_USER?.schoolId.toString() + "" else "1"
            map["userId"] = Preferences.instance.userId
            map["token"] = Preferences.instance.token
            Logcat.d("userId = ${Preferences.instance.userId}\t\tschoolId = ${if (Constants.CURRENT_USER != null) Constants.CURRENT_USER?.schoolId.toString() + "" else null}")
            (HttpManage.request(HttpApiService::class.java, "getAdsConfiguration", arrayOf(ArrayMap::class.java, String::class.java), arrayOf(map, schoolId)) as Observable<HttpResult<AdsConfigurationBean2>>).subscribe(object : HttpResultCall<HttpResult<AdsConfigurationBean2>>() {
                override fun onResult(t: HttpResult<AdsConfigurationBean2>?) {
                    if (t == null) {
                        Preferences.instance.putBoolean("TYPE_5", false)
                    } else if (t.code == "1000") {
                        t.data.also {
                            val localtion: Array<AdsLocationBean>? = it.localtion
                            val platform: Array<AdsPlatformBean>? = it.platform
                            Preferences.instance.putBoolean("TYPE_5", false)
                            Preferences.instance.putBoolean("TYPE_1", true)
                            Preferences.instance.putBoolean("TYPE_2", true)
                            Preferences.instance.putBoolean("TYPE_3", true)
                            // Only the first platform entry decides TYPE_5.
                            if (platform.isNullOrEmpty().not()) {
                                platform!![0].also {
                                    Preferences.instance.putBoolean("TYPE_5", it.flag == 1)
                                }
                            }
                            if (localtion.isNullOrEmpty().not()) {
                                for (bean in localtion!!) {
                                    // Only location types 1–3 are used, and a later entry of the
                                    // same type overrides an earlier one. Example: [{type 2, flag
                                    // 0}] leaves TYPE_1 true, TYPE_2 false and TYPE_3 true.
                                    when (bean.type) {
                                        1 -> {
                                            Preferences.instance.putBoolean("TYPE_1", bean.flag == 1)
                                        }
                                        2 -> {
                                            Preferences.instance.putBoolean("TYPE_2", bean.flag == 1)
                                        }
                                        3 -> {
                                            Preferences.instance.putBoolean("TYPE_3", bean.flag == 1)
                                        }
                                    }
                                }
                            }

                            if (platform.isNullOrEmpty().not()) {
                                platform!![0].also {
                                    Preferences.instance.putBoolean("TYPE_5", it.flag == 1)
                                }
                            }
                        }
                    }
                    // Runs on the UI thread whatever the reply was.
                    mActivity?.runOnUiThread {
                        refresh()
                    }
                    // Flags that were never written read as true.
                    val type1 = Preferences.instance.getBoolean("TYPE_1", true)
                    val type2 = Preferences.instance.getBoolean("TYPE_2", true)
                    val type3 = Preferences.instance.getBoolean("TYPE_3", true)
                    val type5 = Preferences.instance.getBoolean("TYPE_5", true)
                    val message = "type_1 = $type1\t\ttype_2 = $type2\t\ttype_3 = $type3\t\ttype_5 = $type5"
                    Logcat.e("aaaa", message)
                }
            })
        }
    }

    /**
     * loadPage ignores page and direction: every pull clears the sections and fetches all of them
     * again from page "1".
     */
    private fun setProductRecommends(data: PullToLoadView) {
        data.setLoadingColor(R.color.colorPrimary)
        data.setPullCallback(object : PullCallbackImpl(data) {
            override fun loadPage(
                page: Int,
                direction: Boolean
            ) {
                mutableList?.clear()

                // The ad is fetched alongside the sections. If it arrives before all four
                // sections, it waits in mutableList; if it arrives after, setupAdapter rebuilds
                // the adapter with the ad included.
                if (adsEnabled) {
                    getAds()
                }
                // Signed out: a single type 9 entry, and count is forced to 4 so setupAdapter
                // installs the adapter at once.
                if (Constants.CURRENT_USER == null) {
                    finishLoad()
                    count = 4
                    mutableList?.add(Sc<Any>().setType(9))
                    setupAdapter()
                    return
                }
                // Each of the four calls raises count once when it answers. After replies for
                // types 5 and 4, count is 2 and nothing is shown; the fourth reply makes it 4 and
                // installs the adapter.
                count = 0
                loadProducting(5)
                loadProducting(4)
                loadProducting(3)
                loadProducting(2)
            }
        })
    }

    // Loads one home section by type: 5 recommended, 4 in use, 3 reserved, 2 unpaid
    fun loadProducting(type: Int) {
        // Requests page 1 of one section near the device coordinates for the resolved school; the
        // recommended section (type 5) asks for 3 items, the others for 30.
        GlobalScope.launch(Dispatchers.IO) {
            val map = ArrayMap<String, Any?>()
            map["longitude"] = LocationUtil.getLongitude().toString() + ""
            map["latitude"] = LocationUtil.getLatitude().toString() + ""
            map["page"] = "1"
            map["size"] = if (type == 5) "3" else "30"
            map["userId"] = Preferences.instance.userId
            map["parentId"] = schoolId
            val methodName = when (type) {
                5 -> "product\$recommend"
                4 -> "product\$use"
                3 -> "product\$noStart"
                2 -> "product\$noPay"
                else -> ""
            }
            (HttpManage.request(
                HttpApiService::class.java,
                methodName,
                arrayOf(ArrayMap::class.java),
                arrayOf(map)
            ) as Observable<HttpResult<List<LaundryBean>>>).subscribe(object : HttpResultCall<HttpResult<List<LaundryBean>>>() {
                override fun onResult(result: HttpResult<List<LaundryBean>>?) {
                    // Removes the last earlier entry of this type so a repeated reply does not
                    // duplicate the section.
                    val oldSection = mutableList?.findLast { it.type == type }
                    oldSection?.apply {
                        mutableList?.remove(oldSection)
                    }
                    if (result?.code == "1000") {
                        val data = result.data
                        // An empty list adds no entry, but count still rises below.
                        if (data.isNotEmpty()) {
                            when (type) {
                                5 -> {
                                    mutableList?.add(
                                        Sc<Any>().setName("常用设备").setType(type).setData(data)
                                    )
                                }
                                // The type 4 entry gets deviceList as its content, as it stands
                                // before this reply updates it, and whether a timer is pending
                                // right now.
                                4 -> {
                                    mutableList?.add(
                                        Sc<Any>().setName("正在使用")
                                            .setType(type).setData(data)
                                            .setContent(deviceList as List<Any>?)
                                            .setTime10s(subscription != null)
                                    )
                                    if (deviceList == null) {
                                        deviceList = ArrayList()
                                    }
                                    // Each returned device replaces any stored entry with the same
                                    // id and is kept only while processType is 1 and washStatus is
                                    // 2. Example: stored [A running], reply [A with washStatus 3]
                                    // leaves the list empty, so no timer starts. Stored devices
                                    // missing from the reply remain.
                                    for (datum in data) {
                                        var found = false
                                        var oldDevice: LaundryBean? = null
                                        for (laundryBean in this@IndexFragment2.deviceList!!) {
                                            if (laundryBean.id == datum.id) {
                                                found = true
                                                oldDevice = laundryBean
                                            }
                                        }
                                        if (found && oldDevice != null) {
                                            this@IndexFragment2.deviceList!!.remove(oldDevice)
                                        }
                                        if (datum.processType == 1 && datum.washStatus == 2) {
                                            deviceList?.add(datum)
                                        }
                                    }
                                    // Cancels any earlier timer first, so at most one reload is
                                    // pending.
                                    subscription?.unsubscribe()
                                    subscription = null
                                    if ((deviceList?.isNotEmpty() == true) && subscription == null) {
                                        // A one-shot timer. After 10 s on the main thread it
                                        // reloads page 0, which runs loadPage and this method
                                        // again, so polling continues while any running device
                                        // remains.
                                        subscription =
                                            Observable.timer(10, TimeUnit.SECONDS)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : Action1<Long?> {
                                                    override fun call(aLong: Long?) {
                                                        (viewList[0] as PullToLoadView).initLoad()
                                                    }
                                                })
                                    }
                                }
                                3 -> {
                                    mutableList?.add(
                                        Sc<Any>().setName("预约订单").setType(type).setData(data)
                                    )
                                }
                                2 -> {
                                    mutableList?.add(
                                        Sc<Any>().setName("待支付").setType(type).setData(data)
                                    )
                                }
                            }
                        }
                    }
                    // Counted whatever the code or data, so a failed section still lets the
                    // adapter appear.
                    count++
                    setupAdapter()
                }
            })
        }
    }

    /**
     * Builds a new SecAdapter over mutableList each time count equals 4, passing this fragment to
     * handle ad clicks and closing, then ends the page's loading state.
     */
    fun setupAdapter() {
        if (count != 4) {
            return
        }
        val pullToLoadView = viewList[0] as PullToLoadView
        val secAdapter = SecAdapter(mActivity, mutableList, this)
        pullToLoadView.recyclerView?.adapter = secAdapter
        pullToLoadView.setComplete()
    }

    /**
     * Only close() changes this, turning ads off for the rest of the fragment's life.
     */
    private var adsEnabled = true

    /**
     * Requests the ad for location "2" with the user id and the tracking udid, and appends it as a
     * type 10 entry.
     */
    private fun getAds() {
        GlobalScope.launch(Dispatchers.IO) {
            Logcat.d("getAds")
            val map: ArrayMap<String, Any?> = ArrayMap()
            map["location"] = "2"
            map["userId"] = Preferences.instance.userId
            map["udid"] = AppApplication.TRACK_REPORT_HEADER_BEAN.udid
            (HttpManage.request(
                HttpApiService::class.java,
                "ads",
                arrayOf(ArrayMap::class.java),
                arrayOf(map)
            ) as Observable<HttpResult<AdsDto>>).subscribe(object : HttpResultCall<HttpResult<AdsDto>>() {
                override fun onResult(t: HttpResult<AdsDto>?) {
                    if (t?.code == "1000") {
                        // Checked again on reply because close() may have run while the request
                        // was pending.
                        if (adsEnabled) {
                            val data = ArrayList<Any?>(1).apply {
                                add(t.data)
                            }
                            mutableList?.add(
                                Sc<Any>().setType(10).setData(data)
                            )
                            setupAdapter()
                        }
                    }
                }
            })
        }
    }

    fun refresh() {
    }

    @TrackClick(R.id.app_bar_left)
    fun onclickZxing(view: View) {
        // The scanner needs the camera and both storage permissions; with all three granted,
        // signed-out users go to login and others to the scanner.
        val hasCamera = EasyPermissions.hasPermissions(
            AppApplication.INSTANCE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        Logcat.d("onclickZxing --> hasPermissions = $hasCamera")
        if (hasCamera) {
            val intent = Intent(
                mActivity,
                if (Constants.CURRENT_USER == null) LoginActivity::class.java else ZxingActivity::class.java
            )
            startActivity(intent)
        } else {
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity!!,
                Manifest.permission.CAMERA
            )
            Logcat.d("onclickZxing --> shouldShowRequestPermissionRationale = $showRationale")
            // The rationale flag is true after an earlier denial without "don't ask again"; the
            // dialog then sends the user to the app's settings page instead of asking again.
            if (showRationale) {
                val builder = AlertDialog.Builder(mActivity!!)
                builder.setMessage("需要开启相机权限才能使用此功能")
                builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val intent = Intent()
                        intent.action = ACTION_APPLICATION_DETAILS_SETTINGS
                        // A package: URI built from this app's package name opens this app's own
                        // details page.
                        val uri = Uri.fromParts("package", AppApplication.INSTANCE.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                        dialog.dismiss()
                    }
                })
                builder.setNegativeButton("取消", DismissClickListener)
                builder.create().show()
            } else {
                // The result arrives through onRequestPermissionsResult and then
                // onPermissionsGranted or onPermissionsDenied with REQUEST_CAMERA.
                EasyPermissions.requestPermissions(this, "扫码功能需要相机权限", REQUEST_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    }

    @TrackClick(R.id.cancel_text)
    fun onclickIZxing(view: View) {
        // Clicking the location label starts the same scan flow as the left toolbar button.
        onclickZxing(view)
    }

    @TrackClick(value = R.id.app_bar_right, location = "首页", eventName = "系统消息")
    fun onclickIMessage(view: View) {
        val intent = Intent(mActivity, if (Constants.CURRENT_USER == null) LoginActivity::class.java else MessageActivity::class.java)
        startActivity(intent)
    }


    @TrackClick(value = R.id.text_school, location = "首页", eventName = "学校认证")
    fun onclickSchool(view: View) {
        val intent = Intent(
            mActivity,
            if (Constants.CURRENT_USER == null) LoginActivity::class.java else AuthorActivity::class.java
        )
        startActivity(intent)
    }

    @TrackClick(value = R.id.cancel_img, location = "首页", eventName = "附近设备")
    fun onclickOrder(view: View) {
        // Both location permissions are required; the nearby list receives device type "1" and the
        // current schoolId.
        val hasLocation = EasyPermissions.hasPermissions(
            AppApplication.INSTANCE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        Logcat.d("onclickOrder --> hasPermissions = $hasLocation")
        if (hasLocation) {
            val intent = Intent(
                BaseApplication.getApplication(),
                if (Constants.CURRENT_USER == null) LoginActivity::class.java else {
                    NearbyDevicesListActivity::class.java
                }
            )
            intent.putExtra("deviceType", "1")
            intent.putExtra("mSchoolId", schoolId)
            startActivity(intent)
        } else {
            // Uses Fragment.requestPermissions; the result is routed to EasyPermissions in
            // onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        }
    }

    @TrackClick(R.id.comment_img)
    private fun onclickIOrder(view: View) {
        onclickOrder(view)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions split the result into the granted and denied callbacks
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    /**
     * Any denial, for either request code, shows the dialog that leads to app settings.
     */
    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String?>
    ) {
        Logcat.d(
            "onPermissionsDenied\r\n" +
                    "IndexFragment\r\n" +
                    "requestCode = $requestCode\n" +
                    "perms = $perms"
        )
        val builder: AppSettingsDialog.Builder= AppSettingsDialog.Builder(this).apply {
            setTitle("授予权限")
            setRationale("该应用缺少运行权限，可能会导致应用无法正常使用。请点击\"设置\"->\"权限管理\"打开所需权限")
            setPositiveButton(R.string.sure)
            setNegativeButton(R.string.cancel)
        }
        builder.build().show()
    }

    /**
     * A shared listener that only closes the dialog; used for the negative button.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: MutableList<String?>
    ) {
        Logcat.d(
            ("onPermissionsGranted\n" +
                    "requestCode = $requestCode\n" +
                    "perms = $perms")
        )
        // EasyPermissions reports granted and denied subsets separately, so a partial grant
        // reaches both this method and onPermissionsDenied; for the camera, all three permissions
        // are checked again before the scanner opens.
        if (requestCode == REQUEST_CAMERA) {
            if (
                EasyPermissions.hasPermissions(
                    AppApplication.INSTANCE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                startActivity(
                    Intent(
                        mActivity, if (Constants.CURRENT_USER == null) LoginActivity::class.java else ZxingActivity::class.java
                    )
                )
            }
        } else if (requestCode == REQUEST_LOCATION) {
            // Opens the nearby list with the same extras as onclickOrder.
            startActivity(
                Intent(
                    BaseApplication.getApplication(),
                    if (Constants.CURRENT_USER == null) LoginActivity::class.java else NearbyDevicesListActivity::class.java
                ).putExtra("deviceType", "1").putExtra("mSchoolId", schoolId)
            )
        } else {
            Logcat.d("onPermissionsGranted 其它权限被同意\nperms = $perms")
        }
    }

}
