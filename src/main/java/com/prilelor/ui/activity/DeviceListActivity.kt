/*
 * Shows one laundry point's address, a row of device counts per type and a paged device list. It
 * sends a tapped device either to an order or to the device detail. onCreate reads the
 * DevicesPointDto, builds the count labels and sets parentId on the presenter. It then wires a
 * PullCallbackImpl whose requestData forwards to presenter.loadDevices, and the presenter answers
 * through showDeviceList and complete. A tap requires a logged-in CURRENT_USER, and checkDevices
 * then uses washStatus to decide whether to ask order$recommendOrder first or to open
 * startDeviceDetail directly.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prilelor.R
import com.prilelor.ui.adapter.DevicesAdapter
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.ui.contract.DeviceListCantract
import com.prilelor.ui.presenter.DeviceListPresenter
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.getDrawableById
import com.prilelor.ui.widget.PullCallbackImpl
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.Observable

/**
 * The devices of one laundry point (extra "dto", a DevicesPointDto), page by page through
 * DeviceListPresenter (product$listByFloorCard).
 */
@Layout(R.layout.activity_device_list)
class DeviceListActivity : BaseMvpActivity1<DeviceListCantract.View, DeviceListPresenter>(), DeviceListCantract.View {
    @ViewIn(R.id.address_low)

    private var mAddress: TextView? = null
    @ViewIn(R.id.mFinish)
    private var mFinish: ImageView? = null

    @ViewIn(R.id.pullToLoadView)
    internal var pullToLoadView: PullToLoadView? = null

    /**
     * This is created in onCreate and is null before that, which is why showDeviceList and
     * complete reach it with ?.
     */
    private var pullCallback: PullCallbackImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back icon is wrapped so that a white tint list can be applied to it.
        val drawable = DrawableCompat.wrap(getDrawableById(R.mipmap.btn_back))
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.WHITE))
        mFinish!!.setImageDrawable(drawable)
        mFinish?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The !! makes a missing "dto" extra throw during onCreate.
        val pointDto = intent.getParcelableExtra<DevicesPointDto>("dto")!!
        mAddress?.text = pointDto.showName
        // Any exception while the type labels are built is swallowed. The row may then be left
        // partly filled or empty, and onCreate carries on with the list setup.
        try {
            var text: TextView
            val layoutTypes = findViewById(R.id.layoutTypes) as LinearLayout?
            layoutTypes?.removeAllViews()
            val list = pointDto.deviceTypeCount
            if (list != null && list.isNotEmpty()) {
                // One LayoutParams instance is shared by every label, so each label gets
                // wrap-content size and the same px_15 right margin.
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.rightMargin = R.dimen.px_15.getDimensionPixelSizeById()
                for (bean in list) {
                    // Type 2 entries get no label of their own; their count only appears inside
                    // the type 1 label.
                    if (bean.deviceType == 2) {
                        continue
                    }
                    text = TextView(this)
                    text.setTextColor(Color.parseColor("#b9cae0"))
                    text.layoutParams = params
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    text.text = bean.deviceName + "：" + bean.sum + "台"

                    // type 1 is shown together with the count of the last type 2 entry
                    if (bean.deviceType == 1) {
                        // For example, entries of type 1 with sum 3 and type 2 with sum 4 produce
                        // a label count of 7. With two type 2 entries of 4 and 5, the last one
                        // wins and the count is 8. With no type 2 entry, count stays 0 and the
                        // label keeps 3.
                        var count = 0
                        for (other in list) {
                            if (other.deviceType == 2) {
                                count = other.sum
                            }
                        }
                        text.text = bean.deviceName + "：" + (bean.sum + count) + "台"
                    }
                    (findViewById(R.id.layoutTypes) as LinearLayout).addView(text)
                }
            }
        } catch (e: Exception) {
        }

        pullToLoadView!!.setLoadingColor(R.color.colorAccent)

        // indexOfChild returns -1 (NO_POSITION) only for a view that is not a child of parent. In
        // practice, every laid-out item, the first included, gets a px_12 top offset.
        pullToLoadView!!.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.indexOfChild(view) != RecyclerView.NO_POSITION) {
                    outRect.top = R.dimen.px_12.getDimensionPixelSizeById()
                }
            }
        })

        // The page request (location, parentId, page, size 20, userId when logged in) is built by
        // the presenter.
        presenter.parentId = "" + pointDto.id
        // PullCallbackImpl passes requestData the page number and whether the load is a refresh.
        // The results come back through showDeviceList, and complete ends the loading state.
        pullCallback = object : PullCallbackImpl(pullToLoadView) {
            override fun requestData(page: Int, refresh: Boolean) {
                presenter.loadDevices(page, refresh)
            }
        }
        pullToLoadView!!.setPullCallback(pullCallback)
        pullToLoadView!!.initLoad()
    }

    override fun showDeviceList(page: Int, follow: Boolean?, data: List<LaundryBean>?) {
        // A null follow is treated as false. The click listener is set again on the returned
        // adapter each time a page arrives.
        val adapter = pullCallback?.getAdapter(page, data, DevicesAdapter::class.java, follow == true) as DevicesAdapter?
        adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<LaundryBean> {
            override fun onItemClick(view: View?, bean: LaundryBean?, position: Int) {
                // A guest is sent to LoginActivity, and the tapped device is not opened after
                // logging in.
                if (com.prilelor.constants.Constants.CURRENT_USER == null) {
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                    return
                }
                // A null bean throws here.
                checkDevices(bean!!)
            }
        })
    }

    /**
     * Ends the loading dialog and the pull/load-more state, so the next page can be asked for.
     */
    override fun complete() {
        super.complete()
        pullCallback?.finishLoading()
    }


    private fun startDeviceDetail(bean: LaundryBean) {
        // bean.id must be non-null. The tracking event is sent right after getDeviceDetail is
        // called, whatever that call leads to.
        val id = bean.id!!
        getDeviceDetail(id, this)
        Tracker.getInstance(applicationContext).trackMethodInvoke("洗衣点列表界面", "洗衣详情页")
    }

    private fun checkDevices(bean: LaundryBean) {
        val washStatus = bean.washStatus
        // A washStatus of 1 or 3 asks the server for a recommended order first, and every other
        // value goes straight to the device detail.
        if (washStatus != 3 && washStatus != 1) {
            startDeviceDetail(bean)
        } else {
            (invokeHttpApi(HttpApiService::class.java, "order\$recommendOrder",
                    arrayOf(String::class.java, String::class.java), arrayOf<Any>(Preferences.getInstance().userId, bean.id!!)) as Observable<HttpResult<OrderBean>>)
                    .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {
                        override fun onResult(t: HttpResult<OrderBean>?) {
                            // An order opens only on code "1000" with data. Every other result
                            // falls back to the device detail.
                            if ("1000" == t?.code && t.data != null) {
                                Tracker.getInstance(applicationContext).trackMethodInvoke("洗衣点列表界面", "调整订单详情页")

                                val data = t.data
                                val intent = Intent(applicationContext, MOrderDetailsActivity::class.java)
                                // The order screen receives the returned order's id under the key
                                // "mOrderId".
                                intent.putExtra("mOrderId", data?.id)
                                startActivity(intent)
                            } else {
                                startDeviceDetail(bean)
                            }
                        }
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The back button listener is detached here. mFinish must still be set at this point, or
        // the !! throws.
        mFinish!!.setOnClickListener(null)
    }
}
