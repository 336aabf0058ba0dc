/*
 * Shows a pull-to-load news list plus an image banner, both fed by the getNews API through the
 * host activity's callApi, so the host must be a BaseMvpActivity1. setData sends one request (type
 * 2, size 10, page 1) whose successful result fills the banner with item logos and opens
 * NewsDetailActivity on click. It then sizes the banner and gives PullToLoadView a callback that
 * fetches pages of 15 type-1 items for the stored user and binds them with the banner through
 * bindData. A scroll listener pauses the adapter's loader while scrolling and resumes it when
 * idle.
 */
package com.prilelor.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.NewsDetailActivity
import com.prilelor.ui.adapter.InformationItemAdapter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.app.getScreenWH
import com.prilelor.utils.data.Preferences

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.fragment.TrackFragment
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

import rx.Observable

@Layout(value = R.layout.fragment_news)
class NewsFragment : TrackFragment() {
    internal var pullToLoadView: PullToLoadView? = null
    private var banner: ConvenientBanner<String>? = null
    private var cache: HashMap<*, *>? = null

    override fun initView() {
        activity
    }

    override fun setData(savedInstanceState: Bundle?) {
        // This request feeds only the banner; the list uses its own parameters in requestData.
        val params = ArrayMap<String, String>(4)
        params["size"] = "10"
        params["type"] = "2"
        params["page"] = "1"
        ((activity as BaseMvpActivity1<*, *>)
            .callApi(HttpApiService::class.java, "getNews", arrayOf(ArrayMap::class.java), arrayOf(params))
                as Observable<HttpResult<ArrayList<NewsBean>>>)
            .subscribe(object : HttpResultCall<HttpResult<ArrayList<NewsBean>>>() {
                // The banner field is read when the result arrives, not at subscribe time, so it
                // sees the banner created further down in setData.
                override fun onResult(result: HttpResult<ArrayList<NewsBean>>?) {
                    // Any result whose code is not "1000", or a null result, leaves the banner
                    // untouched.
                    if ("1000" == result?.code) {
                        val list: MutableList<String> = ArrayList()
                        result.data?.let {
                            // Each item needs a non-null logo, since !! throws on null.
                            it.forEach { list.add(it.logo!!)}
                        }

                        //自定义你的Holder，实现更多复杂的界面，
                        banner?.let { b ->
                            b.setPages(LocalImageHolderCreator, list)
                        }
                        banner?.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(position: Int) {
                                // The clicked position indexes result.data, which is in the same
                                // order as the logo list, so page 2 opens the third item's id as
                                // "newsId".
                                startActivity(Intent(this@NewsFragment.activity, NewsDetailActivity::class.java).putExtra("newsId",result?.data?.get(position)?.id))
                            }

                        })
                        // Indicator dots and right alignment are set only for two or more pages; a
                        // single page or an empty list gets an empty indicator array.
                        if(list.size >1) banner?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                        else banner?.setPageIndicator(intArrayOf())
                    }
                }
            })
        // The fragment's root layout must be a PullToLoadView, or this cast throws.
        pullToLoadView = mRootView as PullToLoadView
        banner = ConvenientBanner(activity)
        val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params1.width = getScreenWH()[0]
        // Half the width gives a 2:1 banner, e.g. 1080 px wide becomes 540 px tall.
        params1.height = params1.width / 2
        banner?.layoutParams = params1
        pullToLoadView?.setLoadingColor(R.color.colorAccent)
        pullToLoadView?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // There is no adapter before the first bindData, so early scroll events are
                // ignored.
                if (recyclerView.adapter == null) return
                // Assumes bindData always installed an InformationItemAdapter.
                val adapter = recyclerView.adapter as InformationItemAdapter
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        adapter.loader?.resume()
                    }
                    else -> {
                        // Any state other than idle, dragging or settling, pauses the loader.
                        adapter.loader?.pause()
                    }
                }
            }
        })
        pullToLoadView?.recyclerView?.addItemDecoration(SimplePaddingDecoration(R.dimen.px_1))
        pullToLoadView?.let { view ->
            val callback: PullCallbackImpl = object : PullCallbackImpl(view) {
                // page and append come from PullCallbackImpl and are passed unchanged to bindData.
                override fun requestData(page: Int, append: Boolean) {
                    val params: MutableMap<String, Any?> = ArrayMap(4)
                    params["size"] = "15"
                    params["type"] = "1"
                    // userId may be null; the map's value type is Any? to allow it.
                    params["userId"] = Preferences.getInstance().userId
                    params["page"] = page.toString()
                    ((activity as BaseMvpActivity1<*, *>)
                        .callApi(HttpApiService::class.java, "getNews", arrayOf(ArrayMap::class.java), arrayOf(params))
                            as Observable<HttpResult<ArrayList<NewsBean>>>)
                        .subscribe(object : HttpResultCall<HttpResult<ArrayList<NewsBean>>>() {
                            override fun onResult(result: HttpResult<ArrayList<NewsBean>>?) {
                                val adapter = bindData(page, result?.data, InformationItemAdapter::class.java, append, banner) as InformationItemAdapter?
                                adapter?.setOnItemClickListener(NewsItemClickListener<Any>(this@NewsFragment))
                                // Called whether or not data arrived.
                                finishLoading()
                            }
                        })
                }
            }
            view.setPullCallback(callback)
        }
        // Runs after setPullCallback so the first load reaches requestData.
        pullToLoadView?.initLoad()
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties cache whenever the view is destroyed.
        clearCache()
    }
}
