package com.prilelor.ui.fragment

import android.content.Intent
import android.view.View
import androidx.collection.ArrayMap
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.Sc
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.activity.MOrderDetailsActivity
import com.prilelor.ui.adapter.OrderListAdapter
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.utils.AdListener
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.dp2px
import com.prilelor.utils.initRequestMap
import com.prilelor.utils.loadAd
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class IndexFragment : SuperFragment() {
    var count = 0
    /**
     * Fetches one section (2 unpaid, 3 booked, 4 in use, 5 frequent devices) and puts it in
     * mutableList in place of any older section of the same type.
     */
    private fun getProducting(type: Int) {
        GlobalScope.launch {
            val map = ArrayMap<String, String?>()
            map["longitude"] = LocationUtil.getLongitude().toString()
            map["latitude"] = LocationUtil.getLatitude().toString()
            map["page"] = "1"
            // Type 5 asks for only 3 items; every other type asks for 30, all on page 1.
            map["size"] = if (type == 5) "3" else "30"
            map["userId"] = Preferences.getInstance().userId
            map["parentId"] = schoolId
            // Any type outside 2..5 is sent with an empty service id.
            val serviceId = when (type) {
                2 -> "product\$noPay"
                3 -> "product\$noStart"
                4 -> "product\$use"
                5 -> "product\$recommend"
                else -> ""
            }
            (HttpManage.create(
                HttpApiService::class.java,
                serviceId, arrayOf<Class<*>>(ArrayMap::class.java),
                arrayOf<Any>(map)
            ) as Observable<HttpResult<List<LaundryBean>>>)
                .subscribe(object :
                    HttpResultCall<HttpResult<List<LaundryBean>>>() {
                    public override fun onCompleted(httpResult: HttpResult<List<LaundryBean>>?) {
                        // The old section of this type is taken out before the result is checked,
                        // so a failed or empty reply leaves no section of that type behind. Only
                        // the last match is removed if there are several.
                        var tag: Sc<Any>? = null
                        for (i in mutableList.orEmpty()) {
                            if (i.type == type) {
                                tag = i
                            }
                        }
                        if (tag != null) mutableList?.remove(tag)
                        // Code "1000" is the only reply treated as success.
                        if (httpResult != null && httpResult.code == "1000") {
                            val data = httpResult.data
                            if (data.isNotEmpty()) {
                                when (type) {
                                    2 -> mutableList?.add(
                                        Sc<Any>().setName("待支付").setType(type)
                                            .setData(httpResult.data)
                                    )

                                    3 -> mutableList?.add(
                                        Sc<Any>().setName("预约订单").setType(type)
                                            .setData(httpResult.data)
                                    )
                                    4 -> {
                                        var ad: AdDto? = null
                                        val ssp_index_current_use = Preferences.getInstance()
                                            .getString2("SSP_INDEX_CURRENT_USE", "")
                                        if (ssp_index_current_use!!.isNotEmpty()) {
                                            // The ad is filled in from the loadAd callback; the
                                            // section below holds whatever ad holds when it is
                                            // added.
                                            loadAd(
                                                ssp_index_current_use,
                                                1000,
                                                200,
                                                object : AdListener {
                                                    override fun onAdResult(result: HttpResult<SspAdDto?>?) {
                                                        if (result?.code == "1000") {
                                                            ad = result.data?.ads?.firstOrNull()
                                                        }
                                                    }
                                                }
                                            )
                                        }
                                        // setTime10s records whether a refresh timer already
                                        // existed before this reply was handled.
                                        mutableList?.add(
                                            Sc<Any>().setName("正在使用").setAdDto(ad).setType(type).setData(httpResult.data)
                                                .setContent(deviceList)
                                                .setTime10s(subscription != null)
                                        )
                                        // deviceList lives across calls, so it is created only on
                                        // first use.
                                        if (deviceList == null) {
                                            deviceList = ArrayList()
                                        }
                                        // Each returned device replaces its earlier entry by id,
                                        // and is kept only while processType is 1 and washStatus
                                        // is 2. For example, a device that moves from washStatus 2
                                        // to 3 drops out. Devices missing from this reply stay as
                                        // they were.
                                        for (l in httpResult.data) {
                                            var b1 = false
                                            var tag1: LaundryBean? = null
                                            for (i in deviceList!!) {
                                                if (i.id == l.id) {
                                                    b1 = true
                                                    tag1 = i
                                                }
                                            }
                                            if (b1 && tag1 != null) deviceList?.remove(tag1)
                                            if (l.processType == 1) {
                                                if (l.washStatus == 2) {
                                                    deviceList?.add(l)
                                                }
                                            }
                                        }
                                        subscription?.unsubscribe()
                                        // 有使用中的设备且未启动定时器时，启动10秒定时器
                                        if (deviceList!!.isNotEmpty() && subscription == null) {
                                            subscription =
                                                Observable.timer(
                                                    10,
                                                    TimeUnit.SECONDS
                                                )
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(InitLoadAction())
                                        }

                                    }

                                    5 -> mutableList?.add(
                                        Sc<Any>().setName("常用设备").setType(type)
                                            .setData(httpResult.data)
                                    )
                                }
                            }
                        }
                        // Counts every finished request, failed or not, before the list is
                        // rebuilt.
                        count++
                        showRecommendAdapter()
                    }
                })
        }
    }

    private class InitLoadAction : Action1<Long?> {
        override fun call(aLong: Long?) {
        }
    }


    /**
     * Shows the first returned ad at the top of the order list, then reports its pm URLs with the
     * filled-in size macros.
     */
    private class TopAdListener(val adapter: OrderListAdapter) : AdListener {
        override fun onAdResult(result: HttpResult<SspAdDto?>?) {
            try {
                if (result != null) {
                    if (result.code == "1000") {
                        if ((result.data
                                ?.ads?.size ?: 0) > 0
                        ) {
                            val map = initRequestMap
                            // The size macros for the top ad are 16dp by 16dp, in pixels.
                            map["__REQ_WIDTH__"] = dp2px(16f).toString()
                            map["__REQ_HEIGHT__"] = dp2px(16f).toString()
                            adapter.topAdDto = result.data?.ads!![0]
                            adapter.topAdMap = map
                            adapter.notifyDataSetChanged()
                            val pm = adapter.topAdDto?.pm
                            if (pm != null && pm.isNotEmpty()) {
                                // The pm URLs are reported in a coroutine, so the network calls
                                // stay off the callback.
                                GlobalScope.launch {
                                    val dto: AdDto? = adapter.topAdDto
                                    reportUrlsWithMacros(dto?.pm, map)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same flow as the top ad, for the bottom slot of the order list.
     */
    private class BottomAdListener(val adapter: OrderListAdapter) : AdListener {
        override fun onAdResult(result: HttpResult<SspAdDto?>?) {
            try {
                if (result != null) {
                    if (result.code == "1000") {
                        if ((result.data
                                ?.ads?.size ?: 0) > 0
                        ) {
                            val map = initRequestMap
                            // The bottom ad asks for a fixed width of 1000 and a height of 40dp.
                            map["__REQ_WIDTH__"] = "1000"
                            map["__REQ_HEIGHT__"] = dp2px(40f).toString()
                            adapter.bottomAdDto = result.data?.ads!![0]
                            adapter.bottomAdMap = map
                            adapter.notifyDataSetChanged()
                            val pm = adapter.bottomAdDto?.pm
                            if (pm != null && pm.isNotEmpty()) {
                                GlobalScope.launch {
                                    val dto: AdDto? = adapter.bottomAdDto
                                    reportUrlsWithMacros(dto?.pm, map)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the details screen for the clicked order and logs the jump first.
     */
    private class OrderItemClickListener(val fragment: IndexFragment) :
        HolderAdapter.OnItemClickListener<OrderBean?> {
        override fun onItemClick(v: View?, data: OrderBean?, position: Int) {
            Tracker.getInstance(fragment.mActivity?.applicationContext)
                .trackMethodInvoke("订单", "跳转订单详情界面")
            val intent = Intent(fragment.mActivity, MOrderDetailsActivity::class.java)
            // A null item throws here, and the screen is not opened.
            intent.putExtra("mOrderId", data!!.id) // 订单id
            intent.putExtra("deviceType", data.deviceType) // 设备类型
            intent.putExtra("baseName", data.baseName) // 基地名称
            intent.putExtra("productName", data.productName) // 产品名称
            intent.putExtra("orderNo", data.orderNo) // 订单编号
            intent.putExtra("createTime", data.createTime) // 创建时间
            fragment.startActivity(intent)
        }
    }

}
