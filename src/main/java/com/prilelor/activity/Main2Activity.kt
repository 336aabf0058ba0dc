/*
 * Hosts the app's three main tabs as fragments in one container, switching between them with show
 * and hide instead of replacing them. The bottom bar's listener and onCreate both go through
 * setTabSelection, which relies on currentTabId naming the tab being left. That same field is
 * saved and restored across recreation, while the platform's fragment state is dropped. onCreate
 * can also forward a notification's order id to OrderDetailsActivity, and onResume sends a
 * logged-in user without a school to AuthorActivity. The back key exits the whole app only on a
 * second press within a second.
 */
package com.prilelor.activity

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.google.gson.Gson
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.AdsDto
import com.prilelor.dto.SchoolDto
import com.prilelor.fragment.IndexFragment
import com.prilelor.fragment.InformationFragment
import com.prilelor.fragment.MineFragment
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences
import com.prilelor.view.bottombar.BottomLayout
import com.prilelor.view.bottombar.OnTabSelectListener
import com.prilelor.widget.HomeAdsPop
import com.prilelor.widget.StatusBarUtil
import org.tormevel.base.BaseApplication
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.base.utils.Reflection
import rx.Observable

@Layout(R.layout.activity_main2)
class Main2Activity : AppActivity() {
    @ViewIn(R.id.bottom_bar)
    private var bottomBar: BottomLayout? = null
    private var currentTabId: Int = 0
    private var exitTime: Long = 0

    override val isSlideLeft: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolBar?.navigationIcon = null
        bottomBar?.setTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelected(i: Int) {

                // Tapping the tab already shown is ignored, which also keeps setTabSelection from
                // hiding the fragment it has just shown.
                if (i != currentTabId) {
                    setTabSelection(i)
                }
            }
        })
        // The first tab is selected here while currentTabId is still 0, so no previous fragment is
        // hidden.
        setTabSelection(R.id.tab_recents)
        if (intent != null && intent.hasExtra("notification_key")) {
            val mExecuteBundle = intent.getBundleExtra("notification_key")!!
            val di = UpdataUserInfo()
            // User info is refreshed and the order screen is opened on top of the tabs, using the
            // mOrderId string from the notification bundle.
            di.getUserInfo(applicationContext)
            val str = mExecuteBundle.getString("mOrderId")
            startActivity(Intent(applicationContext, OrderDetailsActivity::class.java)
                    .putExtra("mOrderId", str))
        }

    }

    private var ads = 0
    private fun getAds() {
        (requestHttpNo(HttpApiService::class.java, "ads", arrayOf<Class<*>>(), arrayOf<Any>()) as Observable<HttpResult<AdsDto>>).subscribe(object :
                HttpResultCall<HttpResult<AdsDto>>(this) {
            override fun onCompleted(t: HttpResult<AdsDto>?) {
                if (t != null && t.code == "1000") {
                    if (ads == 0) {
                        ads = 15
                        val mHomeAdsPop = HomeAdsPop(t.data)
                        mHomeAdsPop.showMenu(mContentView?.context as AppActivity,
                                mContentView!!)
                    }
                }
            }
        })
    }

    override fun setStatusBar() {
        StatusBarUtil.setStatusBarColor(this, null, 100)
    }

    /**
     * The class name doubles as the fragment tag and as the class to instantiate; any other id,
     * such as the initial currentTabId of 0, maps to an empty tag that matches no fragment.
     */
    private operator fun get(menuItemId: Int): String {
        val retStr: String
        when (menuItemId) {
            R.id.tab_recents -> retStr = IndexFragment::class.java.name
            R.id.tab_food -> retStr = MineFragment::class.java.name
            R.id.tab_favorites -> retStr = InformationFragment::class.java.name
            else -> retStr = ""
        }
        return retStr
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // currentTabId is set before selectTabById, so if the bar reports that selection back,
        // onTabSelected sees an equal id and skips it.
        currentTabId = savedInstanceState.getInt("position")
        bottomBar?.selectTabById(currentTabId)
        super.onRestoreInstanceState(savedInstanceState)

    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putInt("position", currentTabId)
        super.onSaveInstanceState(outState)
        // These removals happen after super has written the bundle, so the fragment state it saved
        // under these keys is discarded and the old fragments are not restored from it.
        outState?.remove("android:support:fragments")
        outState?.remove("android:fragments")

    }

    /**
     * Shows the fragment for index, creating it on first use, then hides the previous tab. currentTabId
     * is updated last, so it still names the old tab while hiding.
     */
    private fun setTabSelection(index: Int) {
        val tag = get(index)
        var fragment: Fragment? = null
        if (fragmentManager.findFragmentByTag(tag) != null) {
            fragment = fragmentManager.findFragmentByTag(tag)
        }
        if (fragment != null) {
            fragmentManager.beginTransaction()?.show(fragment)?.commit()
        } else {
            try {
                // If the tag names no loadable class, the exception is only printed, fragment
                // stays null and nothing is added.
                fragment = Reflection.newInstance(Class.forName(tag)) as Fragment
                fragmentManager?.beginTransaction()?.add(R.id.framelayout, fragment, tag)?.commit()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

        }

        fragment = fragmentManager.findFragmentByTag(get(currentTabId))
        // currentTabId 0 means no tab was shown before, so there is nothing to hide.
        if (currentTabId != 0 && fragment != null) {
            fragmentManager?.beginTransaction()?.hide(fragment)?.commit()
        }
        currentTabId = index
    }

    /**
     * Example: a first back press at 5000 ms stores exitTime; a second press at 5600 ms is 600 ms
     * later and closes every activity, while one at 6200 ms only resets exitTime. Returning true
     * means the back key never closes this screen on its own.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //判断用户点击的是否是【回退】键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //通过双击判断是否退出APP
            //当前时间 - 上一次退出时间  < 1000毫秒
            if (System.currentTimeMillis() - exitTime < 1000) {
                //确定退出APP
                BaseApplication.getApplication().finishAllActivity()
            } else {
                //第一次点击按钮
                exitTime = System.currentTimeMillis()
            }
            //消费返回键事件
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        checkUpdate(false)
        //判断学校
        val json = Preferences.instance.getString(Constants.LOCATION_SCHOOL_KEY, "{}")
        val school = Gson().fromJson(json, SchoolDto::class.java)
        val dto = Constants.CURRENT_USER

        if (dto == null && school.id == 0) {
            return
        }

        if (dto == null) {
            return
        }

        // Only a logged-in user whose schoolId is 0 reaches AuthorActivity; since this runs on
        // every resume, coming back here still without a school opens it again.
        if (dto.schoolId == 0) {
            startActivity(Intent(applicationContext, AuthorActivity::class.java))
        }
    }
}
