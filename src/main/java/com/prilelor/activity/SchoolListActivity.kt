/*
 * Lists the schools of the city whose id came in the "cityId" extra, in a pull-to-load list, and
 * returns the tapped school to the calling screen. PullCallbackImpl calls requestData for each
 * load or refresh. Each request sends only the city id, and the page number goes to handleData
 * alone. A tapped item sets RESULT_OK with its name and id, then closes the screen.
 */
package com.prilelor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prilelor.R
import com.prilelor.adapter.AreaAdapter
import com.prilelor.dto.SchoolDto
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.widget.PullCallbackImpl
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

/**
 * 学校列表页面
 */
@Layout(R.layout.activity_list)
class SchoolListActivity : AppActivity() {
    @ViewIn(R.id.pulltoloadview)
    private var pullToLoadView: PullToLoadView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("学校选择")
        pullToLoadView?.setLoadingColor(R.color.colorPrimary)
        pullToLoadView?.pullCallback = object : PullCallbackImpl(pullToLoadView) {
            override fun requestData(page: Int, isRefresh: Boolean) {
                (requestHttp(HttpApiService::class.java, "school", arrayOf<Class<*>>(String::class.java), intent.getStringExtra("cityId")) as Observable<HttpResult<List<SchoolDto>>>)
                        .subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, getMProgressDialog()) {
                            override fun onCompleted(result: HttpResult<*>?) {
                                // handleData binds the page to an AreaAdapter and may return null,
                                // so the click listener is attached only when it returns an
                                // object.
                                val data = handleData(page, result?.data as List<SchoolDto>?, AreaAdapter::class.java, false)
                                if (null != data) {
                                    data.setOnItemClickListener { view, item, position ->
                                        val mItem = item as SchoolDto
                                        // The id is turned into a string; callers read "area" for
                                        // the name and "schoolId" for the id.
                                        setResult(Activity.RESULT_OK, Intent().putExtra("area", mItem.name).putExtra("schoolId", mItem.id.toString() +""))
                                        finish()
                                    }
                                }
                            }

                        })
            }
        }
        // Starts the first load once the callback is in place.
        pullToLoadView?.initLoad()


    }
}
