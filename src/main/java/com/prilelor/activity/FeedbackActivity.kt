/*
 * Shows the user's feedback posts as a paged pull-to-refresh list and lets the user open one or
 * write a new one. onCreate sets up the PullToLoadView and installs a callback whose requestData
 * fetches one page from the "comment" endpoint and passes it to handleData. handleData returns the
 * FeekAdapter, which then gets the item click handler. A scroll listener ties image loading to the
 * list's scroll state. Coming back from PublishActivity with data calls initLoad again so the list
 * is loaded anew.
 */
package com.prilelor.activity

import android.content.Intent
import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.prilelor.R
import com.prilelor.ui.adapter.FeekAdapter
import com.prilelor.model.dto.FeekDto
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.showToast
import com.prilelor.ui.activity.FeekDetailActivity
import com.prilelor.ui.activity.PublishActivity
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

@Layout(R.layout.activity_new_feedback)
class FeedbackActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.feed_title)

        (findViewById(R.id.list) as PullToLoadView?)?.setLoadingColor(R.color.colorPrimaryDark)
        (findViewById(R.id.list) as PullToLoadView?)?.recyclerView?.addItemDecoration(SimplePaddingDecoration(R.dimen.px_5))
        // 滑动时暂停加载图片，停止滑动后恢复
        (findViewById(R.id.list) as PullToLoadView?)?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on each scroll-state change: only SCROLL_STATE_IDLE resumes the adapter's image
            // loader, while dragging and settling both pause it.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The adapter is null until the first page has been bound, so the safe calls below
                // do nothing then.
                val adapter = recyclerView?.adapter as FeekAdapter?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter?.imageLoad?.resume()
                } else {
                    adapter?.imageLoad?.pause()
                }
            }
        })
        (findViewById(R.id.list) as PullToLoadView?)?.setPullCallback(object : PullCallbackImpl(findViewById(R.id.list) as PullToLoadView?) {
            override fun requestData(page: Int, refresh: Boolean) {
                // Capacity 3 matches the three query parameters: page comes from the pull
                // callback, size is fixed at 20 items per page, and userId is read from
                // Preferences.
                val params = ArrayMap<String, String>(3)
                params.put("page", page.toString())
                params.put("size", "20")
                params.put("userId", Preferences.instance.getUserId())
                (requestHttp(HttpApiService::class.java, "comment", arrayOf(ArrayMap::class.java), arrayOf(params)) as Observable<HttpResult<MutableList<FeekDto>>>)
                        .subscribe(object : HttpResultCall<HttpResult<MutableList<FeekDto>>>(this@FeedbackActivity, mProgressDialog) {
                            // loadOK runs before the data is bound. handleData receives the page
                            // number and refresh flag with the list, which is null when t is null.
                            override fun onCompleted(t: HttpResult<MutableList<FeekDto>>?) {
                                loadOK()
                                val adapter = handleData(page, t?.data, FeekAdapter::class.java, refresh) as FeekAdapter?
                                adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<FeekDto> {
                                    override fun onItemClick(view: View, dto: FeekDto, position: Int) {
                                        // The id goes as a String, and the whole dto is passed as
                                        // a Parcelable extra (what FeekDetailActivity reads).
                                        startActivity(Intent(applicationContext, FeekDetailActivity::class.java).putExtra("id", dto.id.toString()).putExtra("dto", dto))
                                    }
                                })
                                // Any code other than "1000" shows the server message after the
                                // list has already been bound. A null result also ends up here,
                                // because null never equals "1000", and then the toast gets a null
                                // message.
                                if (t?.code != "1000") {
                                    showToast(t?.message)
                                }
                            }
                        })
            }
        })
        (findViewById(R.id.list) as PullToLoadView?)?.initLoad()
    }

    @TrackClick(eventName = "跳转到发布吐槽界面", location = "意见反馈", value = R.id.new_view)
    private fun publish(view: View) {
        // Request code 1923 is the value onActivityResult checks to recognise this return.
        startActivityForResult(Intent(applicationContext, PublishActivity::class.java), 1923)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any non-null result Intent for request 1923 reloads the
        // list through initLoad.
        if (requestCode == 1923 && data != null) {
            (findViewById(R.id.list) as PullToLoadView?)?.initLoad()
        }
    }
}
