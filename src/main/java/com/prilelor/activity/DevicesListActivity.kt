/*
 * Shows a paged, pull-to-refresh list of nearby laundry points for one parent location and device
 * type, both read from the launching intent. onCreate only configures the list: spacing, padding
 * and the pull callback. Loading is started from onResume through initLoad, which leads to
 * requestData asking the server for a page of 20. Each response goes through handleData, which
 * returns the adapter; a click listener on it opens DeviceListActivity for the tapped point.
 */
package com.prilelor.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.ui.adapter.DevicesPointAdapter
import com.prilelor.constants.Constants
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.dimenPx
import com.prilelor.ui.activity.DeviceListActivity
import com.prilelor.ui.widget.PullCallbackImpl
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

/**
 * 洗衣设备列表界面 (附近设备)
 */
@Layout(R.layout.activity_list)
class DevicesListActivity : AppActivity() {

    @ViewIn(R.id.list)
    private var mList: PullToLoadView? = null

    @ViewIn(R.id.no_data)
    var mNoData: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var type = intent.getStringExtra("deviceType")
        if (type == "1") {
        } else {
        }
        setCustomTitle("附近设备")
        mList?.setLoadingColor(R.color.colorPrimary)
        // This 15px dimension becomes the padding on all four sides of the list below.
        var px15 = dimenPx(R.dimen.px_15)
        mList?.recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Gives each child found in the parent an 8px-dimension bottom gap; a view the
                // parent does not contain gets no offset.
                if (parent.indexOfChild(view) != -1) {//判断item不为-1才进行偏移
                    outRect.bottom = dimenPx(R.dimen.px_8)
                }
            }
        })
        mList?.setPadding(px15, px15, px15, px15)
        // Runs for both refresh and load-more: page drives the query, and isRefresh is passed on
        // to handleData.
        mList?.setPullCallback(object : PullCallbackImpl(mList) {
            override fun requestData(page: Int, isRefresh: Boolean) {
                var map = ArrayMap<String, Any?>(6)
                map.put("longitude", LocationUtils.BaiDuLocation.location.lontitude)
                map.put("latitude", LocationUtils.BaiDuLocation.location.latitude)
                // parentId comes from the "mSchoolId" extra. page and size are sent as strings,
                // with 20 items per page.
                map.put("parentId", intent.getStringExtra("mSchoolId"))
                map.put("page", page.toString())
                map.put("deviceType", intent.getStringExtra("deviceType"))
                map.put("size", "20")
                if (Constants.CURRENT_USER != null) {
                    map.put("userId", Preferences.getInstance().userId)
                }
                (requestHttpNo(HttpApiService::class.java, "product\$floorCard", arrayOf(ArrayMap::class.java), arrayOf(map)) as Observable<HttpResult<List<DevicesPointDto>>>).subscribe(object : HttpResultCall<HttpResult<List<DevicesPointDto>>>(applicationContext) {
                    override fun onCompleted(result: HttpResult<List<DevicesPointDto>>?) {
                        // The empty view shows only when the first page returns a code other than
                        // "1000". A failing later page, or a successful but empty first page,
                        // keeps it hidden.
                        mNoData?.visibility = if (page == 1 && result?.code != "1000") View.VISIBLE else View.GONE
                        var list = result?.data
                        // The click listener is attached again after every response.
                        var adapter = handleData(page, list, DevicesPointAdapter::class.java, isRefresh) as DevicesPointAdapter?
                        adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<DevicesPointDto> {
                            override fun onItemClick(view: View, dto: DevicesPointDto, position: Int) {
                                // Each tap is recorded with the tracker before the next screen
                                // opens.
                                Tracker.getInstance(applicationContext).trackMethodInvoke("首页", "跳转洗衣点设备列表界面")
                                var intent = Intent(applicationContext, DeviceListActivity::class.java)
                                // The whole tapped item is handed over as the "dto" extra.
                                intent.putExtra("dto", dto)
                                startActivity(intent)
                            }
                        })
                    }
                })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Starts a fresh load each time the screen comes back to the foreground, and this is also
        // where the first load happens.
        mList?.initLoad()
    }
}
