/*
 * Builds a feedback screen from an inflated layout that holds a publish button and a paged
 * pull-to-load list. Construction wires the button, then initView decorates the list, installs the
 * page callback and calls initLoad. Each page fetches items through the "comment" service call and
 * binds them into a FeekAdapter. Item and publish clicks open the login screen instead when no
 * current user is set.
 */
package com.prilelor.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.FeekDto
import com.prilelor.ui.activity.FeekDetailActivity
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.PublishActivity
import com.prilelor.ui.adapter.FeekAdapter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

class FeedbackView(var context: Context?) {

    var mRootView: View? = View.inflate(context, R.layout.activity_new_feedback, null)
    /**
     * Null when the layout lacks feedbackList; every later list call is null-safe, so the list
     * setup is then skipped without error.
     */
    var list: PullToLoadView? = mRootView?.findViewById(R.id.feedbackList)

    init {
        mRootView?.findViewById<View>(R.id.publish)?.setOnClickListener(PublishClickListener(context))
        initView()
    }

    fun initView() {

        list?.setLoadingColor(R.color.colorPrimaryDark)
        list?.recyclerView?.addItemDecoration(SimplePaddingDecoration(R.dimen.px_1))
        // Image loading through the adapter is paused while the list drags or flings and resumed
        // only once scrolling settles to idle.
        list?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val adapter = recyclerView.adapter as FeekAdapter?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter?.imageLoad?.resume()
                } else {
                    adapter?.imageLoad?.pause()
                }

            }
        })
        list?.let {
            it.setPullCallback(object : PullCallbackImpl(it) {

                // Each request asks for 20 items of the given page, with the stored user id and
                // the current user's school id as strings.
                override fun requestData(page: Int, autoLoad: Boolean) {
                    val map = ArrayMap<String, String>(4)
                    map["page"] = page.toString()
                    map["size"] = "20"
                    map["userId"] = Preferences.getInstance().userId
                    map["schoolId"] = Constants.CURRENT_USER?.schoolId.toString()
                    // The service method is named by a string together with its single ArrayMap
                    // parameter type, so both must match HttpApiService; the cast assumes this
                    // Observable result type.
                    val call = HttpManage.call(HttpApiService::class.java, "comment", arrayOf(ArrayMap::class.java), arrayOf(map)) as Observable<HttpResult<List<FeekDto>>>
                    call.subscribe(object : HttpResultCall<HttpResult<List<FeekDto>>>() {
                        override fun onResult(httpResult: HttpResult<List<FeekDto>>?) {
                            // The loading state is ended before the page is bound, whatever data
                            // the result carries.
                            finishLoad()
                            val adapter = bindData(page, httpResult?.data, FeekAdapter::class.java, autoLoad) as FeekAdapter?
                            adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<FeekDto> {
                                override fun onItemClick(view: View, item: FeekDto, pos: Int) {
                                    context?.let {
                                        it.startActivity(Intent(it.applicationContext, if (Constants.CURRENT_USER == null) LoginActivity::class.java else FeekDetailActivity::class.java).putExtra("id", item.id.toString()).putExtra("dto", item))
                                    }
                                }
                            })
                            // A toast appears only for a non-null result whose code differs from
                            // "1000" and whose message is non-null; a null result shows nothing.
                            if (httpResult?.code != "1000" && httpResult != null) {
                                httpResult.message?.let {
                                    Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    })
                }
            })
        }
        list?.initLoad()

    }

    /**
     * Opens the publish screen, or login when no current user is set, through
     * startActivityForResult with request code 0x783; the context must be an Activity.
     */
    class PublishClickListener(private val context: Context?) : View.OnClickListener {

        override fun onClick(view: View) {
            (context as Activity).startActivityForResult(Intent(context.applicationContext, if (Constants.CURRENT_USER == null) LoginActivity::class.java else PublishActivity::class.java), 0x783)

        }
    }

}
