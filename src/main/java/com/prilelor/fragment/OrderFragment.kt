/*
 * Shows the user's orders as one swipeable page per order category, with a tab above each page.
 * setData starts loadCategories, and its response builds one pull-to-load page per category,
 * attaches the pages to the pager and names the tabs. Each page fetches its own orders 20 at a
 * time for the stored user id and opens a detail screen when an order is tapped. The fields
 * viewList, pager and tabLayout are shared by the category callback, the tab listener and
 * onResume. onResume sends a logged-out user to the login screen, and otherwise reloads the
 * selected page.
 */
package com.prilelor.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import android.view.View

import com.prilelor.R
import com.prilelor.activity.AppActivity
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.activity.OrderDetails2Activity
import com.prilelor.activity.OrderDetailsActivity
import com.prilelor.ui.adapter.OrderListAdapter
import com.prilelor.ui.adapter.RollPagerAdapter
import com.prilelor.constants.Constants
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.OrderTypeBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.getColorById
import com.prilelor.utils.data.Preferences
import com.prilelor.ui.widget.NoScrollViewPager
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.fragment.TrackFragment
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

import rx.Observable

@Layout(R.layout.fragment_order)
class OrderFragment : TrackFragment() {
	
	@ViewIn(R.id.task_page)
	private val pager: NoScrollViewPager? = null
	
	@ViewIn(R.id.tab_order)
	private val tabLayout: TabLayout? = null
	/**
	 * Holds the category pages in tab order. It stays null until the first successful category
	 * response, so onResume skips reloading before then.
	 */
	internal var viewList: MutableList<View>? = null
	
	override fun initView() {
	}
	
	override fun setData(savedInstance: Bundle?) {
		pager!!.setNoScroll(false)
		// Categories arrive asynchronously, so the pager has no adapter until the response is
		// handled.
		loadCategories()
	}
	
	private fun loadCategories() {
		
		((activity as AppActivity).requestHttp(HttpApiService::class.java, "orderCategory",
				emptyArray(), emptyArray())
				as Observable<HttpResult<List<OrderTypeBean>>>)
				.subscribe(object : HttpResultCall<HttpResult<List<OrderTypeBean>>>(activity!!.applicationContext, (activity as AppActivity).mProgressDialog) {
					override fun onCompleted(result: HttpResult<List<OrderTypeBean>>?) {
						// Pages are rebuilt only for a non-null result whose code is "1000". Any
						// other result leaves the pager as it was.
						if (result != null && "1000" == result.code) {
							if (viewList == null) {
								viewList = ArrayList(result.data.size)
							}
							// The list is cleared so that a later response replaces the pages
							// instead of adding to them.
							viewList!!.clear()
							for (category in result.data) {
								val view = PullToLoadView(activity)
								// The category id is turned into a string and becomes the
								// orderType argument of every list request for this page.
								setupPullLoader(view, category.id.toString() + "")
								viewList!!.add(view)
							}
							// The adapter is set before setupWithViewPager so that the tabs are
							// created from these pages. Their text is filled in by the loop below.
							pager!!.adapter = RollPagerAdapter(viewList)
							tabLayout!!.setupWithViewPager(pager)
							tabLayout.setTabTextColors(Color.BLACK, getColorById(R.color.colorPrimary))
							tabLayout.setSelectedTabIndicatorColor(getColorById(R.color.colorPrimary))
							tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
								override fun onTabSelected(tab: TabLayout.Tab) {
									// Tab position and list index match because both the tabs and
									// viewList follow the order of result.data.
									val pullView = viewList!![tab.position] as PullToLoadView
									pullView.initLoad()
									pager.currentItem = tab.position
								}
								
								override fun onTabUnselected(tab: TabLayout.Tab) {
								
								}
								
								override fun onTabReselected(tab: TabLayout.Tab) {
								
								}
							})
							// For categories [A, B], indexOf gives 0 and 1, so tab 0 reads A's
							// name and tab 1 reads B's name.
							for (category in result.data) {
								val tab = tabLayout.getTabAt(result.data.indexOf(category))
								tab!!.text = category.name
							}
						}
					}
				})
		
	}
	
	private fun setupPullLoader(pullView: PullToLoadView, orderType: String) {
		pullView.setLoadingColor(R.color.colorPrimary)
		pullView.recyclerView.addItemDecoration(SimplePaddingDecoration(R.dimen.px_16))
		pullView.setPullCallback(object : PullCallbackImpl(pullView) {
			// Requests use the stored userId, this page's orderType, the page number as a string
			// and a page size of "20".
			override fun requestData(pageNo: Int, isPullRefresh: Boolean) {
				((activity as AppActivity).requestHttpNo(HttpApiService::class.java, "getOrderList",
						arrayOf(String::class.java, String::class.java, String::class.java, String::class.java),
						arrayOf(Preferences.instance.userId, orderType, pageNo.toString() + "", "20"))
						as Observable<HttpResult<List<OrderBean>>>)
						.subscribe(object : HttpResultCall<HttpResult<List<OrderBean>>>(activity!!.applicationContext) {
							override fun onCompleted(t: HttpResult<List<OrderBean>>?) {
								// If the user has logged out meanwhile, the page's list is emptied
								// instead of showing the response.
								if (Constants.CURRENT_USER == null) {
									
									(pullView.recyclerView.adapter as HolderAdapter<*>).setListData(ArrayList(0))
									
								} else {
									
									// The handleData helper receives the page number, the response
									// data and the refresh flag, and returns the list adapter. A
									// null adapter skips the click wiring.
									val adapter = handleData(pageNo, t?.data, OrderListAdapter::class.java, isPullRefresh) as OrderListAdapter?
									
									adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<OrderBean> {
										override fun onItemClick(view: View?, item: OrderBean?, position: Int) {
											openOrderDetail(view, item, position)
										}
										
										fun openOrderDetail(view: View?, bean: OrderBean?, position: Int) {
											
											Tracker.getInstance(this@OrderFragment.activity!!.applicationContext).trackMethodInvoke("订单","跳转订单详情界面")
											// A processType of 1 opens OrderDetailsActivity and
											// any other value opens OrderDetails2Activity. Both
											// receive the order id as "mOrderId".
											startActivity(Intent(activity, if ((bean as OrderBean).processType == 1) OrderDetailsActivity::class.java else OrderDetails2Activity::class.java)
													.putExtra("mOrderId", bean.id))
										}
									})
								}
								// This runs after both branches, so the loading state ends whether
								// or not a user is set.
								loadOK()
							}
						})
			}
		})
		// A page starts loading on its own only when a user is set. Otherwise it waits for a tab
		// selection or onResume.
		if (Constants.CURRENT_USER != null) {
			pullView.initLoad()
		}
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// The listener created in loadCategories holds viewList and pager, so it is removed
		// together with the view.
		if (tabLayout != null) {
			tabLayout.clearOnTabSelectedListeners()
		}
	}
	
	override fun onResume() {
		super.onResume()
		if (Constants.CURRENT_USER == null) {
			this.activity!!.startActivity(Intent(activity, LoginActivity::class.java))
		} else
			if (viewList != null && !viewList!!.isEmpty()) {
				// The selected tab position indexes viewList, which is safe only because the
				// non-empty check above passed.
				val position = tabLayout!!.selectedTabPosition
				val pullView = viewList!![position] as PullToLoadView
				pullView.initLoad()
			}
	}
}
