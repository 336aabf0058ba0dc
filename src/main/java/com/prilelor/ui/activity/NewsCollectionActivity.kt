/*
 * Shows the user's collected news items as a paged list and opens the detail screen for a tapped
 * item. onCreate styles the PullToLoadView, links it to a NewsCallback that forwards page requests
 * to presenter.loadPage, and starts the first load. Each page arrives in setNewsList, and complete
 * ends the loading state so the next page can be requested. The presenter is detached when the
 * activity is destroyed.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.adapter.InformationItemAdapter
import com.prilelor.ui.contract.NewsCollectionCantract
import com.prilelor.ui.presenter.NewsCollectionPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

@Layout(R.layout.activity_list)
class NewsCollectionActivity : BaseMvpActivity<NewsCollectionCantract.View, NewsCollectionPresenter>(),
    NewsCollectionCantract.View {


    /**
     * The empty hint appears only for a null or empty page 1. The follow!! below throws if the
     * presenter passes a null follow flag.
     */
    override fun setNewsList(page: Int, follow: Boolean?, data: List<NewsBean>?) {
        findViewById<TextView?>(R.id.no_data)?.visibility =
            if (page == 1 && (data == null || data.isEmpty())) View.VISIBLE else View.GONE
        val adapter: InformationItemAdapter? = callback?.getAdapter(
            page, data, InformationItemAdapter::class.java,
            follow!!
        ) as InformationItemAdapter?
        adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<NewsBean> {
            override fun onItemClick(v: View?, t: NewsBean, pos: Int) {
                Tracker.getInstance(applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
                val intent = Intent(applicationContext, NewsDetailActivity::class.java)
                // Only the item's id is passed on, under the key "newsId".
                intent.putExtra("newsId", t.id)
                startActivity(intent)
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("我的收藏")
        // R.color.colorPrimary is passed as a resource id, not a resolved color value.
        findViewById<PullToLoadView>(R.id.list)?.setLoadingColor(R.color.colorPrimary)
        findViewById<PullToLoadView>(R.id.list)?.recyclerView?.addItemDecoration(SimplePaddingDecoration(R.dimen.px_5))
        // The callback is created before setPullCallback and initLoad, so the very first page
        // request already has a route to the presenter.
        callback = NewsCallback(findViewById(R.id.list), presenter)

        findViewById<PullToLoadView>(R.id.list).setPullCallback(callback)
        findViewById<PullToLoadView>(R.id.list)?.initLoad()
    }

    /**
     * Stays null until onCreate assigns it. While it is null, setNewsList gets no adapter and
     * complete skips finishLoading.
     */
    private var callback: NewsCallback ?= null

    override fun complete() {
        super.complete()
        // The page has been handled: the spinner stops and the next page may be asked for.
        callback?.finishLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    /**
     * Forwards each page number and its refresh flag unchanged to presenter.loadPage. A null
     * presenter drops the request.
     */
    class NewsCallback(loading: PullToLoadView?, var presenter: NewsCollectionPresenter?):PullCallbackImpl(loading){
        override fun loadData(page: Int, isRefresh: Boolean) {
            presenter?.loadPage(page, isRefresh)
        }
    }

    companion object
}
