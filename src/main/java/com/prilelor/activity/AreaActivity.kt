/*
 * A two-step area picker that reuses one PullToLoadView: it first lists provinces, and tapping a
 * province records its name and swaps the list's pull callback so the same view loads that
 * province's cities. Tapping a city whose provinceId is positive returns RESULT_OK with an "area"
 * extra (province name followed by city name) and a "cityId" extra, then finishes. mProvinceName
 * is the state carried between the two steps. In both steps load-more is disabled and the page
 * argument goes unused, so each step fetches one whole list.
 */
package com.prilelor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.prilelor.R
import com.prilelor.ui.adapter.AreaAdapter
import com.prilelor.model.dto.CityDto
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.ui.widget.PullCallbackImpl
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

@Layout(R.layout.activity_list)
class AreaActivity : AppActivity() {
    // Name of the selected province, prefixed to the chosen city
    internal var mProvinceName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("地区选择")
        val pullToLoadView = findViewById<PullToLoadView>(R.id.list)
        pullToLoadView?.setLoadingColor(R.color.colorPrimary)
        pullToLoadView?.recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds a 10-pixel top gap only for views that are currently children of the list.
                if (parent.indexOfChild(view) != -1) {
                    outRect.top = 10
                }
            }
        })
        getProvinceList()
    }

    /**
     * Replaces the province callback on the same list, so from now on refreshes request the cities
     * of this province id.
     */
    fun getCityList(id: String) {
        val pullToLoadView = findViewById<PullToLoadView>(R.id.list)
        pullToLoadView?.setPullCallback(object : PullCallbackImpl(findViewById<PullToLoadView>(R.id.list)) {
            override fun requestData(page: Int, isRefresh: Boolean) {
                val o = requestHttp(HttpApiService::class.java, "city",
                        arrayOf<Class<*>>(String::class.java), arrayOf(id))
                (o as Observable<HttpResult<List<CityDto>>>).subscribe(object : HttpResultCall<HttpResult<*>>(this@AreaActivity, mProgressDialog) {
                    override fun onCompleted(result: HttpResult<*>?) {

                        // An unchecked cast. If the result or its data is null, handleData
                        // receives a null list.
                        val dtoList = result?.data as List<CityDto>?
                        val adapter = handleData(page, dtoList, AreaAdapter::class.java, isRefresh) as AreaAdapter?
                        adapter?.setOnItemClickListener { _, dto, _ ->
                            val item = dto as CityDto
                            // Only cities with a positive provinceId close the screen. Taps on any
                            // other entry do nothing.
                            if (item?.provinceId!! > 0) {
                                // With mProvinceName "A" and a city named "B", the "area" extra is
                                // "AB". The city id is sent as a string.
                                setResult(Activity.RESULT_OK, Intent().putExtra("area", "$mProvinceName${item?.name}").putExtra("cityId", "" + item.id))
                                finish()
                            }
                        }
                    }
                })
            }
        })
        // Both setup calls come after setPullCallback, so the load that initLoad starts uses the
        // callback just installed.
        findViewById<PullToLoadView>(R.id.list).isLoadMoreEnabled(false)
        findViewById<PullToLoadView>(R.id.list)?.initLoad()
    }

    private fun getProvinceList() {
        val pullToLoadView = findViewById<PullToLoadView>(R.id.list)
        pullToLoadView?.setPullCallback(object : PullCallbackImpl(findViewById<PullToLoadView>(R.id.list)) {
            override fun requestData(page: Int, isRefresh: Boolean) {
                val o = requestHttp(HttpApiService::class.java, "province", arrayOf(), arrayOf())
                (o as Observable<HttpResult<List<CityDto>>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                    override fun onCompleted(result: HttpResult<*>?) {

                        val dtoList = result?.data as List<CityDto>?
                        val adapter = handleData(page, dtoList, AreaAdapter::class.java, isRefresh) as AreaAdapter?
                        adapter?.setOnItemClickListener { _, dto, _ ->
                            val item = dto as CityDto
                            // Throws if a province has no name, before the city list is requested.
                            mProvinceName = item.name!!
                            // Passes the province id as a string, which is the single String
                            // argument of the "city" request.
                            getCityList("" + item.id)
                        }
                    }
                })
            }
        })
        findViewById<PullToLoadView>(R.id.list).isLoadMoreEnabled(false)
        findViewById<PullToLoadView>(R.id.list)?.initLoad()
    }
}
