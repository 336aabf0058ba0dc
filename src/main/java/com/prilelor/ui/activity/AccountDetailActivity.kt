/*
 * Shows spend and recharge records in two tabs, each a PullToLoadView page in a pager whose
 * swiping is turned off. Each page gets its own PullCallbackImpl2, whose type picks which
 * presenter loader it calls. The presenter answers through setDetailList with that same type,
 * which routes the data to the matching callback and adapter. The launching intent's index extra
 * picks the starting tab.
 */
package com.prilelor.ui.activity

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.prilelor.R
import com.prilelor.model.dto.Purchase
import com.prilelor.model.dto.Recharge
import com.prilelor.ui.adapter.PurchaseAdaoter
import com.prilelor.ui.adapter.RechargeAdaoter
import com.prilelor.ui.adapter.RollPagerAdapter
import com.prilelor.ui.contract.AccountDetailContract
import com.prilelor.ui.presenter.AccountDetailPresenter
import com.prilelor.ui.widget.NoScrollViewPager
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.getColorById
import org.tormevel.base.annotation.Layout
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

/**
 * <pre>
 *     desc  : 账户详情
 */
@Layout(R.layout.activity_account_detail)
class AccountDetailActivity : BaseMvpActivity1<AccountDetailContract.View, AccountDetailPresenter>(),
    AccountDetailContract.View {
    var purchaseCallback: PullCallbackImpl2? = null
    var rechargeCallback: PullCallbackImpl2? = null

    /**
     * Type 0 wires the spend page and any other value wires the recharge page. The callback is
     * kept in a field so setDetailList can reach it. initLoad runs last, after the callback and
     * its type are set.
     */
    fun setupPullView(pullToLoadView: PullToLoadView, type: Int) {
        pullToLoadView.recyclerView.addItemDecoration(
            SimplePaddingDecoration(R.dimen.px_1)
        )

        pullToLoadView.setLoadingColor(R.color.colorAccent)
        if (type == 0) {
            purchaseCallback = PullCallbackImpl2(pullToLoadView, presenter)
            purchaseCallback?.type = type
            pullToLoadView.setPullCallback(purchaseCallback)
        } else {
            rechargeCallback = PullCallbackImpl2(pullToLoadView, presenter)
            rechargeCallback?.type = type
            pullToLoadView.setPullCallback(rechargeCallback)
        }
        pullToLoadView.initLoad()
    }


    /**
     * Position 0 is the spend page and position 1 the recharge page, matching the tab titles
     * below.
     */
    var pages: ArrayList<View>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("明细")
        pages = ArrayList(2)
        pages?.add(PullToLoadView(this))
        pages?.add(PullToLoadView(this))
        findViewById<NoScrollViewPager>(R.id.viewPager)?.adapter = RollPagerAdapter(pages)
        findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(
            findViewById<NoScrollViewPager>(R.id.viewPager)
        )
        // The titles are set after setupWithViewPager, since that call builds the tabs from the
        // adapter.
        findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(0)?.text = "消费记录"
        findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(1)?.text = "充值记录"
        findViewById<TabLayout>(R.id.tabLayout)?.setTabTextColors(
            getColorById(R.color.text_black_333),
            getColorById(R.color.colorblue)
        )
        findViewById<TabLayout>(R.id.tabLayout)?.setSelectedTabIndicatorColor(getColorById(R.color.color_blue1))
        var pullToLoadView: PullToLoadView
        pullToLoadView = pages!![0] as PullToLoadView
        setupPullView(pullToLoadView, 0)
        pullToLoadView = pages!![1] as PullToLoadView
        setupPullView(pullToLoadView, 1)
        findViewById<NoScrollViewPager>(R.id.viewPager)?.setNoScroll(true)
        val index = intent.getIntExtra("index", 0)
        // An out-of-range index such as 5 or -1 falls back to tab 0.
        findViewById<NoScrollViewPager>(R.id.viewPager)?.setCurrentItem(
            if ((index in 0 until pages!!.size)) index else 0
        )
    }

    /**
     * follow must not be null because it is force-unwrapped. data is cast without a check to the
     * list type for the given tab.
     */
    override fun setDetailList(type: Int, page: Int, follow: Boolean?, data: List<Any>?) {
        if (type == 0) {
            purchaseCallback?.loadAdapter(page, data as List<Purchase>?, PurchaseAdaoter::class.java, follow!!)
        } else {
            rechargeCallback?.loadAdapter(page, data as List<Recharge>?, RechargeAdaoter::class.java, follow!!)
        }
    }

    /**
     * Its type defaults to 1, the recharge loader, until setupPullView assigns it.
     */
    class PullCallbackImpl2(pullToLoadView: PullToLoadView?, var presenter: AccountDetailPresenter?) :
        PullCallbackImpl(pullToLoadView) {
        var type: Int = 1
        /**
         * The type is passed on so the presenter's reply reaches setDetailList tagged for this
         * page.
         */
        override fun loadData(page: Int, follow: Boolean) {
            if (type == 0) {
                presenter?.loadPurchases(type, page, follow)
            } else {
                presenter?.loadRecharges(type, page, follow)
            }
        }
    }

    companion object {
    }
}
