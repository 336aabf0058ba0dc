/*
 * Shows two ranking lists under a TabLayout, each a PullToLoadView page of a NoScrollViewPager.
 * Tab 0 loads projects through "ranking1" into OpenAdapter, and tab 1 loads schools through
 * "ranking2" into OpenSchoolHotAdapter. initPull(index) attaches a callback whose captured index
 * picks the service call and adapter, and loadTab(index) starts that view's initLoad. onCreate
 * builds both views, wires pager and tabs, sets up both lists, then loads tab 0 itself. Tapping a
 * school opens OpenShoolListActivity with the extras that screen reads, and tapping a project
 * opens the detail screen or login.
 */
package com.prilelor.ui.activity.open

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.OpenBean
import com.prilelor.model.dto.Ranking
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.adapter.OpenAdapter
import com.prilelor.ui.adapter.OpenSchoolHotAdapter
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.adapter.RollPagerAdapter
import com.prilelor.ui.widget.NoScrollViewPager
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getColorById
import com.prilelor.utils.getStringFormatted
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

@Layout(R.layout.activity_openhot)
class OpenhotActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View, TabLayout.OnTabSelectedListener {

    /**
     * Holds exactly two views, filled in onCreate; index 0 is projects and 1 is schools, matching
     * the tab positions created from the pager.
     */
    private var tabViews: MutableList<View>? = null
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Every selection calls initLoad, so moving back to a tab loads it again from the start.
        loadTab(tab!!.position)
    }

    /**
     * index must be 0 or 1, the positions added in onCreate, and initPull must already have run
     * for it.
     */
    fun loadTab(index: Int) {
        (tabViews?.get(index) as PullToLoadView).initLoad()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Sets the callback that initLoad will use; onCreate calls it for both indexes before any
     * load.
     */
    fun initPull(index: Int) {
        val view = tabViews?.get(index)
        val pull = view as PullToLoadView
        pull.setLoadingColor(R.color.colorPrimary)
        pull.recyclerView?.addItemDecoration( SimplePaddingDecoration(R.dimen.px_10))
        pull.setPullCallback(object : PullCallbackImpl(view) {
            override fun requestData(page: Int, follow: Boolean) {
                // Both endpoints get the same query: user id, page, and a page size of 15.
                val map = HashMap<String, String>()
                map["userId"] = Preferences.getInstance().userId
                map["page"] = page.toString()
                map["size"] = 15.toString()
                // index is captured once per view, so each list always uses its own endpoint.
                if (0 == index) {
                    val data = callHttpApi(HttpApiService::class.java, "ranking1", arrayOf(HashMap::class.java), arrayOf(map)) as Observable<HttpResult<List<OpenBean>>>
                    data.subscribe(object : HttpResultCall<HttpResult<List<OpenBean>>>(loadingDialog) {
                        override fun onResult(result: HttpResult<List<OpenBean>>?) {
                            // Called first in both branches, before the adapter is built.
                            finishLoading()
                            val adapter = createAdapter(page, result?.data, OpenAdapter::class.java, follow) as OpenAdapter?
                            adapter?.setShowLabel(true)
                            adapter?.setShowInvest(true)
                            adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<OpenBean> {
                                override fun onItemClick(view: View, bean: OpenBean?, position: Int) {
                                    val intent = Intent(applicationContext, if (Constants.CURRENT_USER == null) LoginActivity::class.java else OpenDetialActivity::class.java)
                                    intent.putExtra("id", bean?.id.toString())
                                    startActivity(intent)
                                }

                            })
                        }

                    })
                } else {
                    // The school ranking returns Ranking items, not OpenBean, so it needs its own
                    // adapter type.
                    val data = callHttpApi(HttpApiService::class.java, "ranking2", arrayOf(HashMap::class.java), arrayOf(map)) as Observable<HttpResult<List<Ranking>>>
                    data.subscribe(object : HttpResultCall<HttpResult<List<Ranking>>>(loadingDialog) {
                        override fun onResult(result: HttpResult<List<Ranking>>?) {
                            finishLoading()


                            val adapter: OpenSchoolHotAdapter? = createAdapter(page, result?.data, OpenSchoolHotAdapter::class.java, follow) as OpenSchoolHotAdapter?
                            adapter?.setOnItemClickListener(object :HolderAdapter.OnItemClickListener<Ranking> {
                                override fun onItemClick(view: View, ranking: Ranking, position: Int) {
                                    val intent = Intent(applicationContext,OpenShoolListActivity::class.java)
                                    // The names "schoolId" and "schoolName" match what
                                    // OpenShoolListActivity reads in onCreate; both values are
                                    // sent as Strings.
                                    intent.putExtra("schoolId",ranking.schoolId.toString())
                                    intent.putExtra("schoolName",ranking.schoolName.toString())
                                    startActivity(intent)
                                }
                            })
                        }
                    })
                }
            }
        })

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(getStringFormatted(R.string.OpenhotActivity_title))
        // Capacity 2 matches the two tabs added next.
        tabViews = ArrayList<View>(2)
        tabViews?.add(PullToLoadView(this))
        tabViews?.add(PullToLoadView(this))
        findViewById<NoScrollViewPager>(R.id.cbLoopViewPager)?.adapter = RollPagerAdapter(tabViews)
        // setupWithViewPager creates the tabs from the pager adapter, so getTabAt(0) and
        // getTabAt(1) below find tabs only after this call.
        findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(findViewById<NoScrollViewPager>(R.id.cbLoopViewPager))
        findViewById<TabLayout>(R.id.tabLayout)?.setTabTextColors(getColorById(R.color.text_black_333), getColorById(R.color.color_blue1))
        findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(0)?.setText(getStringFormatted(R.string.project_sort) )
        findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(1)?.setText(getStringFormatted(R.string.school_sort) )
        // Adding the listener does not fire for the tab already selected, which is why tab 0 is
        // loaded by hand below.
        findViewById<TabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(this)
        initPull(0)
        initPull(1)
        // Both callbacks are set before this first load, so tab 1 is ready whenever it is
        // selected.
        loadTab(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity as the tab listener when the screen is destroyed.
        findViewById<TabLayout>(R.id.tabLayout)?.removeOnTabSelectedListener(this)
    }

    /**
     * Reselecting the current tab does nothing, so tapping it again does not reload.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

}
