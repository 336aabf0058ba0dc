package com.prilelor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.prilelor.R
import com.prilelor.adapter.InformationItemAdapter
import com.prilelor.dto.NewsBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.data.Preferences
import com.prilelor.widget.PullCallbackImpl
import com.prilelor.widget.SimplePaddingDecoration

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

import rx.Observable

/**
 * Shows a paged list of NewsBean items fetched for the stored user id, and opens
 * NewsDetailActivity when an item is tapped.
 */
@Layout(R.layout.activity_list)
class NewsCollectionActivity : AppActivity() {

    @ViewIn(R.id.list)
    private val list: PullToLoadView? = null

    @ViewIn(R.id.no_data)
    private val noData: TextView? = null

    companion object {
        private var TITLE = "我的收藏"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)
        // The !! throws if injection left list null; after it, Kotlin treats list as non-null for
        // the following calls.
        list!!.setLoadingColor(R.color.colorPrimary)
        findViewById<PullToLoadView>(R.id.list)?.recyclerView?.addItemDecoration(SimplePaddingDecoration(R.dimen.px_5))
        list.setPullCallback(object : PullCallbackImpl(list) {
            override fun requestData(page: Int, isTop: Boolean) {
                // Calls the service method "newsGoods" by name with three strings: user id, page
                // number and page size "10", so page 2 sends (userId, "2", "10").
                val call = requestHttpNo(HttpApiService::class.java,"newsGoods", arrayOf(String::class.java, String::class.java, String::class.java), arrayOf(Preferences.instance.userId, page.toString(), "10")) as Observable<HttpResult<List<NewsBean>>>
                call.subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext) {
                    override fun onCompleted(t: HttpResult<*>?) {
                        loadOK()
                        // The empty label shows only when page 1 returns a code other than "1000";
                        // every other response hides it.
                        noData?.visibility = if (page == 1 && t?.code != "1000") View.VISIBLE else View.GONE
                        val data = t?.data as List<NewsBean>?
                        val adapter= handleData(page, data, InformationItemAdapter::class.java, isTop) as InformationItemAdapter?
                        if (adapter != null){
                            // The click listener is set again after each loaded page.
                            adapter.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<NewsBean>{
                                override fun onItemClick(view: View?, item: NewsBean, position: Int) {
                                    Tracker.getInstance(applicationContext).trackMethodInvoke("话题", "跳转资讯详情界面")
                                    val intent = Intent(applicationContext,NewsDetailActivity::class.java)
                                    intent.putExtra("newsId",item.id)
                                    startActivity(intent)
                                }

                            })
                        }

                    }
                })
            }
        })
        // This must come after setPullCallback, since it starts the first load through that
        // callback.
        list.initLoad()
    }


}
