/*
 * Builds a news screen from two requests for news items: a banner across the full screen width,
 * and a list below it that loads more as the user pulls. setData sizes the banner and asks once
 * for its items. When the reply succeeds, the item logos become banner pages and tapping a page
 * opens NewsDetailActivity with that item's id. The list's pull callback requests numbered pages
 * and passes each result with the banner to handleData, which returns the adapter; item taps on
 * that adapter also open the detail screen. The banner turns pages while the fragment is resumed.
 */
package com.prilelor.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.prilelor.R
import com.prilelor.activity.AppActivity
import com.prilelor.activity.NewsDetailActivity
import com.prilelor.adapter.InformationItemAdapter
import com.prilelor.dto.NewsBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.app.getScreenSize
import com.prilelor.widget.PullCallbackImpl

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.fragment.TrackFragment
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

import rx.Observable

@Layout(R.layout.fragment_information)
class InformationFragment : TrackFragment() {
    @ViewIn(R.id.title)
    private var title: TextView? = null
    @ViewIn(R.id.information_list)
    private var informationList: PullToLoadView? = null
    /**
     * Built in code in setData rather than injected from the layout, and handed to handleData with
     * every page of list data.
     */
    private var banner: ConvenientBanner<String>? = null
    private var cache: HashMap<*, *>? = null

    override fun setData(savedInstanceState: Bundle?) {
        title?.setText(getString(R.string.bar_new))
        banner = ConvenientBanner(activity)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Height is half the width and uses integer division, so a first getScreenSize value of
        // 1081 gives a banner of 1081 by 540.
        params.width = getScreenSize(activity)[0]
        params.height = params.width / 2
        this.banner?.setLayoutParams(params)
        // The banner asks for page 1 with size 10 and type 2, while the list uses type 1, size 15
        // and the page number it is given.
        val param = ArrayMap<String, String>(4)
        param["size"] = "10"
        param["type"] = "2"
        param["page"] = "1"
        // The casts assume the host activity is an AppActivity and that the untyped result is an
        // observable of news lists.
        val observable = (activity as AppActivity).requestHttpNo(HttpApiService::class.java, "getNews", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any>(param)) as Observable<HttpResult<ArrayList<NewsBean>>>
        observable.subscribe(object : HttpResultCall<HttpResult<ArrayList<NewsBean>>>(activity.applicationContext) {
            override fun onCompleted(data: HttpResult<ArrayList<NewsBean>>?) {
                // Only code "1000" fills the banner; any other code or a null reply leaves it
                // without pages.
                if ("1000" == data?.code) {
                    val imgList = ArrayList<String>()
                    // Each item adds exactly one image, in order, so a banner position equals the
                    // item's index in data.data, which the click listener below relies on.
                    data?.data?.forEach {
                        imgList.add(it.logo!!)
                    }
                    banner?.setPages(LocalImageHolderCreator, imgList)
                    banner?.setOnItemClickListener { position ->
                        Tracker.getInstance(activity.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
                        startActivity(Intent(activity, NewsDetailActivity::class.java).putExtra("newsId", data!!.data!![position].id))
                    }
                    // The indicator dots only appear when there is more than one page; with zero
                    // or one page an empty indicator is set.
                    if (imgList.size > 1) {
                        banner?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                    } else {
                        banner?.setPageIndicator(intArrayOf())
                    }
                }
            }
        })
        informationList?.setLoadingColor(R.color.colorAccent)
        // Image loading is paused while the list is dragged or settling and resumed once it is
        // idle; the cast assumes the adapter is an InformationItemAdapter.
        informationList?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView?.adapter != null) {
                    val adapter = recyclerView.adapter as InformationItemAdapter
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> adapter.loader?.resume()
                        else -> adapter.loader?.pause()
                    }
                }
            }
        })
        informationList?.setPullCallback(object : PullCallbackImpl(informationList) {
            override fun requestData(page: Int, isRefresh: Boolean) {
                val param = ArrayMap<String, String>(4)
                param["size"] = "15"
                param["type"] = "1"
                param["page"] = page.toString()
                val observable = (activity as AppActivity).requestHttpNo(HttpApiService::class.java, "getNews", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any>(param)) as Observable<HttpResult<ArrayList<NewsBean>>>
                observable.subscribe(object : HttpResultCall<HttpResult<ArrayList<NewsBean>>>(activity.applicationContext) {
                    override fun onCompleted(data: HttpResult<ArrayList<NewsBean>>?) {
                        // handleData takes the page, the items, the adapter class, the refresh
                        // flag and the banner. If it returns null, no click listener is set, but
                        // loadOK still runs.
                        val adapter = handleData(page, data?.data, InformationItemAdapter::class.java, isRefresh, banner) as InformationItemAdapter?
                        adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener {
                            override fun onItemClick(v: View?, item: Any?, position: Int) {
                                openNewsDetail(v, item as NewsBean, position)
                            }

                            fun openNewsDetail(v: View?, data: NewsBean, position: Int) {
                                Tracker.getInstance(activity.applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
                                val intent = Intent(activity, NewsDetailActivity::class.java)
                                intent.putExtra("newsId", data.id)
                                startActivity(intent)
                            }
                        })
                        // loadOK runs after every reply, whatever its content, and ends the
                        // current load for the list.
                        loadOK()
                    }
                })
            }
        })
        // Starts the first load through the pull callback's requestData.
        informationList?.initLoad()
    }


    override fun onResume() {
        super.onResume()
        // Turns banner pages every 5000 ms while the fragment is resumed.
        banner?.startTurning(5000L)
    }

    override fun onStop() {
        super.onStop()
        // The same call is made in onPause, so it runs on both steps of leaving the screen.
        banner?.a()
    }

    override fun onPause() {
        super.onPause()
        banner?.a()
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache when the view is torn down.
        clearCache()
    }
}
