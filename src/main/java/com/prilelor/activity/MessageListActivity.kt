/*
 * Shows the user's notices in a pull-to-refresh list loaded page by page. The PullCallbackImpl
 * asks for a page, and the request fetches 20 notices for that page. Each response goes to
 * handleData with TraceListAdapter, and a no-data label covers a failed first page.
 */
package com.prilelor.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.ui.adapter.TraceListAdapter
import com.prilelor.model.dto.MessageBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.data.Preferences
import com.prilelor.ui.widget.PullCallbackImpl
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

/**
 * 消息盒子
 */
@Layout(R.layout.activity_list)
class MessageListActivity : AppActivity() {

    @ViewIn(R.id.mList)
    private var mList: PullToLoadView? = null

    @ViewIn(R.id.no_data)
    private var mNoData: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)
        mList?.setLoadingColor(R.color.colorPrimary)
        mList?.setPullCallback(object : PullCallbackImpl(mList) {

            // Arguments go in order as the user id, "1", the page number as a string and "20", the
            // page size.
            override fun requestData(page: Int, isRefresh: Boolean) {
                (requestHttp(HttpApiService::class.java, "userGetNotice", arrayOf(String::class.java, String::class.java, String::class.java, String::class.java),
                        arrayOf(Preferences.instance.userId, "1", "" + page.toString(), "20")) as Observable<HttpResult<List<MessageBean>>>)
                        .subscribe(object : HttpResultCall<HttpResult<*>>(this@MessageListActivity.applicationContext, mProgressDialog) {
                            override fun onCompleted(t: HttpResult<*>?) {
                                // loadOK runs for every response, failed or not, before the data
                                // is handled.
                                loadOK()
                                handleData(page, t?.data as MutableList<MessageBean>?, TraceListAdapter::class.java, isRefresh)
                                // The label shows only when page 1 fails with a code other than
                                // "1000"; for example, a failed page 3, or a page 1 that succeeds
                                // with an empty list, leaves it hidden.
                                mNoData?.visibility = if (page == 1 && t?.code != "1000") View.VISIBLE else View.GONE
                            }
                        })

            }
        })
        mList?.initLoad()
    }

    companion object {
        private val TITLE = "消息盒子"
    }
}
