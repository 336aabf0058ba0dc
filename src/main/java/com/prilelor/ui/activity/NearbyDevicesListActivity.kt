/*
 * Shows a paged list of device points for the school id and device type passed in the intent, and
 * opens a point's device list when it is tapped. onCreate copies both extras into the presenter
 * and wires a DevicesListCallback to the PullToLoadView. onResume starts a load, the callback asks
 * the presenter for a page, and results come back through showDevicePoints. complete then ends the
 * loading state so the next page can be requested.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cc.norrozo.superdecoration.SuperOffsetDecoration
import com.prilelor.R
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.ui.adapter.DevicesPointAdapter
import com.prilelor.ui.contract.DevicesListContract
import com.prilelor.ui.presenter.DevicesListPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

@Layout(R.layout.activity_list)
@SuppressLint("NonConstantResourceId")
class NearbyDevicesListActivity : BaseMvpActivity<DevicesListContract.View, DevicesListPresenter>(), DevicesListContract.View {

    private var listFeedback: DevicesListCallback? = null

    /**
     * The empty hint shows only when page 1 is null or empty; an empty page 3, for example, keeps
     * it hidden.
     */
    override fun showDevicePoints(page: Int, follow: Boolean?, list: List<DevicesPointDto>?) {
        // 显示无数据
        findViewById<TextView?>(R.id.no_data)?.visibility =
            if (page == 1 && (list == null || list.isEmpty())) View.VISIBLE else View.GONE

        // follow!! throws if the presenter passes a null follow flag. A null listFeedback yields
        // no adapter, so no click listener is set. The listener is set again for each page
        // delivered.
        val adapter = listFeedback?.getAdapter(page, list, DevicesPointAdapter::class.java, follow!!) as DevicesPointAdapter?

        adapter?.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<DevicesPointDto> {
            override fun onItemClick(v: View?, t: DevicesPointDto, pos: Int) {
                Tracker.getInstance(applicationContext).trackMethodInvoke("首页", "跳转洗衣点设备列表界面")
                val intent = Intent(applicationContext, DeviceListActivity::class.java)
                // The whole DevicesPointDto travels as the "dto" extra rather than just an id.
                intent.putExtra("dto", t)
                startActivity(intent)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // top bar start
        findViewById<ImageView>(R.id.activity_list_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val title = findViewById<TextView>(R.id.activity_list_title)
        title.text = resources.getString(R.string.devices_around)
        // get intent params
        presenter.mSchoolId = intent.getStringExtra("mSchoolId")
        presenter.deviceType = intent.getStringExtra("deviceType")

        // Created before the list setup below so it can be handed to setPullCallback at the end of
        // that block.
        listFeedback = DevicesListCallback(findViewById<PullToLoadView>(R.id.list), presenter)
        val vLoading = findViewById<PullToLoadView?>(R.id.list)
        if (vLoading != null) {
            vLoading.setLoadingColor(R.color.colorPrimary)
            // The cast throws if the RecyclerView has no layout manager or one that is not a
            // LinearLayoutManager.
            val linearLayoutManager = vLoading.recyclerView?.layoutManager as LinearLayoutManager
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            // Adds 40 of spacing between items along the vertical main axis and 40 at the
            // cross-axis edges.
            val item = SuperOffsetDecoration.Builder(linearLayoutManager, this)
                .setMainAxisSpace(40)
                .setCrossAxisEdgeSpace(40)
                .build()
            vLoading.recyclerView?.addItemDecoration(item)
            // Without this, pull and load-more gestures would never reach
            // presenter.loadDevicesList.
            vLoading.setPullCallback(listFeedback)
        }
    }

    /**
     * Ends the loading dialog and the pull/load-more state, so the next page can be asked for.
     */
    override fun complete() {
        super.complete()
        listFeedback?.finishLoading()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so coming back from DeviceListActivity starts
        // the list loading again.
        findViewById<PullToLoadView?>(R.id.list)?.initLoad()
    }

    /**
     * Bridges page requests from the PullToLoadView to the presenter. With a null presenter,
     * requests are dropped silently.
     */
    class DevicesListCallback(loading: PullToLoadView?, var presenter: DevicesListPresenter?):PullCallbackImpl(loading){
        override fun loadData(page: Int, isRefresh: Boolean) {
            presenter?.loadDevicesList(page, isRefresh)
        }
    }
}
