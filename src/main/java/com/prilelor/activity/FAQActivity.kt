/*
 * Shows the app's frequently asked questions as a single list that can be refreshed. Each refresh
 * requests the questions with the app key and passes the result to handleData along with the
 * refresh flag.
 */
package com.prilelor.activity

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.prilelor.R
import com.prilelor.adapter.FAQAdapter
import com.prilelor.dto.FAQBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.dimenPx
import com.prilelor.widget.PullCallbackImpl
import kotlinx.android.synthetic.main.activity_list.*
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.TrackApplication
import rx.Observable

/**
 * 常见问题界面
 */
@Layout(R.layout.activity_list)
class FAQActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.fq_question)
        list!!.setLoadingColor(R.color.colorPrimary)
        // Each item found in the parent gets a 16px-dimension gap above it.
        list.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.indexOfChild(view) != -1) {//判断item不为-1才进行偏移
                    outRect.top = dimenPx(R.dimen.px_16)
                }
            }
        })
        list.setPullCallback(object : PullCallbackImpl(list) {
            // The page number is not sent, so every request asks for the full question list for
            // this app key.
            override fun requestData(page: Int, isRefresh: Boolean) {
                (requestHttp(HttpApiService::class.java, "getAppQuestion", arrayOf(String::class.java), arrayOf(TrackApplication.INSTANCE.appKey())) as Observable<HttpResult<List<FAQBean>>>).subscribe(object : HttpResultCall<HttpResult<List<FAQBean>>>(applicationContext, mProgressDialog) {
                    override fun onCompleted(t: HttpResult<List<FAQBean>>?) {
                        // Called on every response, before handleData and whatever the result
                        // code.
                        loadOK()
                        var list = t?.data
                        handleData(page, list, FAQAdapter::class.java, isRefresh)
                    }
                })
            }
        })
        // Load-more is turned off. Unlike the devices list, the first load starts at once in
        // onCreate, not in onResume.
        list.isLoadMoreEnabled(false)
        list.initLoad()
    }
}
