/*
 * Shows a paged, pull-to-load list of news items from the "getNews" service call, and opens a
 * detail screen when an item is tapped. onCreate sets up the PullToLoadView with an anonymous
 * PullCallbackImpl. Its requestData builds the query for each page, calls the service by method
 * name with its parameter types and arguments, and on each result passes the list, page and follow
 * flag to createAdapter before wiring item clicks. The empty-state text starts visible and is
 * hidden once the new page or the list already on screen has items. initLoad comes last, so the
 * callback is in place before the first request.
 */
package com.prilelor.ui.activity.open

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.collection.ArrayMap
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.NewsDetailActivity
import com.prilelor.ui.adapter.OpenNewsAdapter
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.data.Preferences
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

/**
 * 创业资讯
 */
@Layout(R.layout.activity_list)
class OpenNewsActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("创业资讯")
        findViewById<PullToLoadView>(R.id.list)?.setLoadingColor(R.color.colorPrimary)
        // Shown before any request so an empty screen carries the message until a result arrives.
        findViewById<TextView>(R.id.no_data).visibility= View.VISIBLE
        findViewById<PullToLoadView>(R.id.list)?.recyclerView?.addItemDecoration( SimplePaddingDecoration(R.dimen.px_5))
        // The same PullToLoadView is looked up again for the callback, which needs the view it
        // drives.
        findViewById<PullToLoadView>(R.id.list)?.setPullCallback(object : PullCallbackImpl(findViewById<PullToLoadView>(R.id.list)) {
            override fun requestData(page: Int, follow: Boolean) {
                val map = ArrayMap<String, String>(6)
                map["size"] = "10"
                map["page"] = page.toString()
                map["type"]="1"
                map["classify"]="2"
                // The current user id from Preferences goes with every page request.
                map["userId"] = Preferences.getInstance().userId

                // The unchecked cast must match what the "getNews" service method really returns,
                // or the failure only appears when the result is used.
                val data = callHttpApi(HttpApiService::class.java, "getNews", arrayOf(ArrayMap::class.java), arrayOf(map)) as Observable<HttpResult<List<NewsBean>>>
                data.subscribe(object :HttpResultCall<HttpResult<List<NewsBean>>>(loadingDialog){
                    override fun onResult(result: HttpResult<List<NewsBean>>?) {
                        val datas=result?.data
                        // createAdapter belongs to the PullCallbackImpl base and may give null,
                        // hence the nullable cast; the click listener is set again for every page
                        // that arrives.
                        val adapter=createAdapter(page,datas, OpenNewsAdapter::class.java,follow) as OpenNewsAdapter?
                        val shown = findViewById<PullToLoadView>(R.id.list)?.recyclerView?.adapter?.itemCount ?: 0
                        // Example: page 3 returns 0 items while 20 are shown, so 0 > 0 fails but
                        // 20 > 0 holds and the text is hidden; only 0 new and 0 shown makes it
                        // visible.
                        findViewById<TextView>(R.id.no_data).visibility = if((datas?.size?:0) > 0 || shown > 0)View.GONE else View.VISIBLE
                        adapter?.setOnItemClickListener( object :HolderAdapter.OnItemClickListener<NewsBean>{
                            override fun onItemClick(view: View, bean: NewsBean, position: Int) {
                                val intent= Intent(applicationContext,NewsDetailActivity::class.java)
                                // The extra name "newsId" must match the name the detail screen
                                // reads.
                                intent.putExtra("newsId", bean.id)
                                startActivity(intent)

                            }
                        })
                    }
                })
            }
        })
        findViewById<PullToLoadView>(R.id.list)?.initLoad()
    }
}
