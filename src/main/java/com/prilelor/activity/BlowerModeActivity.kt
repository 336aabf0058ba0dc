/*
 * Shows the packages of one laundry store for a dryer, lets the user pick one, and places an order
 * that is then paid through a bottom pay menu. onCreate reads the store id and requests the store
 * details, sending the device location and, for a logged-in user, the user id. A successful reply
 * fills the address, title and tip and only then loads the package list. Picking a package stores
 * its id in packageId, which makeOrder requires before it sends a request. A successful order is
 * kept in mOrderBean and opens the pay menu, which is built once and reused. A SCORE_PAY result
 * hands its pay code to doPayResult, which opens PayResultActivity and closes this screen.
 */
package com.prilelor.activity

import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.prilelor.R
import com.prilelor.adapter.ModeListAdapter
import com.prilelor.constants.Constants
import com.prilelor.dto.LaundryBean
import com.prilelor.dto.LaundryTypeBean
import com.prilelor.dto.OrderBean
import com.prilelor.ex.StatusErrorException
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.receiver.AlipayReceiver
import com.prilelor.utils.ImageUtils
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.shortToast
import com.prilelor.utils.stringValue
import com.prilelor.widget.BottomPayMenu
import com.prilelor.widget.NoDoubleOnclickLister
import com.prilelor.widget.SimplePaddingDecoration

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker

import rx.Observable

/**
 * 吹衣机模式
 */
@Layout(R.layout.activity_blower_mode)
class BlowerModeActivity : AppActivity() {

    @ViewIn(R.id.chose_mode_list)
    lateinit var mModeList: RecyclerView
    @ViewIn(R.id.laundry_address)
    var mLaundryAddress: TextView? = null
    /**
     * 支付菜单
     */
    private var payMenu: BottomPayMenu? = null
    /**
     * 门店id
     */
    private var mLaundryId: String = ""

    /**
     * 支付广播接收
     */
    internal var r: AlipayReceiver? = null
    /**
     * 订单bean
     */
    var mOrderBean: OrderBean? = null
    /**
     * 门店详情
     */
    var mLaundryBean: LaundryBean? = null
    /**
     * 套餐id
     */
    var packageId = "0"
    /**
     * 支付结果处理
     */
    private var mHandlerAlipay: PayResultActivity.PayHandler? = null

    /**
     * getDeviceDetail runs last because its request and every later request send the mLaundryId
     * read just before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView?>(R.id.finish)?.apply {
            setImageDrawable(ImageUtils.tintDrawable(R.mipmap.btn_back, Color.WHITE))
        }
        findViewById<ImageView?>(R.id.finish)?.setOnClickListener {
            finish()
        }
        // The starting intent must carry a "laundryId" extra; it identifies the store in the
        // details, package and order requests.
        mLaundryId = intent.getStringExtra("laundryId")
        findViewById<Button>(R.id.reservation).setOnClickListener(object : NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                // Type 1 places an immediate order through "userOrder"; any other type would call
                // "orderAppointment".
                makeOrder(1)
                Tracker.getInstance(applicationContext).trackMethodInvoke("吹风机详情", "立即使用")
            }
        })
        getDeviceDetail()
    }

    /**
     * 生成订单
     */
    private fun makeOrder(type: Int) {
        // packageId starts as "0", so no order is sent until a package is chosen; setChoseMode
        // preselects one, so this mostly triggers before the list loads or when it is empty.
        if (TextUtils.isEmpty(packageId) || "0" == packageId) {
            "请选择套餐".shortToast()
            return
        }
        val funtionName = if (type == 1) "userOrder" else "orderAppointment"
        // The endpoint is called by name, with parameter types and values in matching order: user
        // id, store id, package id.
        val o = requestHttp(HttpApiService::class.java, funtionName,
                arrayOf(String::class.java, String::class.java, String::class.java),
                arrayOf(Preferences.instance.userId, mLaundryId, packageId))
        (o as Observable<HttpResult<OrderBean>>).subscribe(object : HttpResultCall<HttpResult<OrderBean>>(applicationContext, mProgressDialog) {
            override fun onCompleted(t: HttpResult<OrderBean>?) {
                // Only a "1000" code stores the order and opens the pay menu with the same type;
                // any other code just shows the server message.
                if ("1000" == t?.code) {
                    mOrderBean = t.data
                    showPay(type)
                } else {
                    t?.message.shortToast()
                }
            }
        })
    }

    /**
     * 显示支付菜单
     */
    internal fun showPay(i: Int) {
        // The handler and menu are created on the first call only; later calls reuse them and
        // refresh type, order and handler below.
        if (payMenu == null) {
            if (mHandlerAlipay == null) {
                mHandlerAlipay = PayResultActivity.PayHandler(this, javaClass)
            }
            payMenu = object : BottomPayMenu(1) {
                override fun getReceiver(): BroadcastReceiver? {
                    // The receiver is kept in r so that onDestroy can unregister it.
                    r = AlipayReceiver(mHandlerAlipay!!)
                    return r!!
                }
            }
        }
        payMenu!!.apply {
            setType(i)
            setOrderBean(mOrderBean)
            setHandlerAlipay(mHandlerAlipay)
            setCheckOrder(false)
        }
        try {
            // A StatusErrorException from showMenu becomes a toast rather than ending the
            // activity; mContentView must be set by this point.
            payMenu?.showMenu(this, mContentView!!)
        } catch (statuse: StatusErrorException) {
            R.string.pay_requst_falite.shortToast()
        }
    }

    /**
     * Back presses are ignored while the pay menu is showing, so it has to be closed first.
     */
    override fun onBackPressed() {
        if (payMenu != null) {
            if (payMenu!!.isShowing) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * 选择模式列表
     */
    internal fun setChoseMode() {
        // A one-column grid, so packages are listed one per row.
        val manager = GridLayoutManager(this@BlowerModeActivity, 1)
        mModeList.layoutManager = manager
        mModeList.layoutManager = manager
        mModeList.addItemDecoration(SimplePaddingDecoration(R.dimen.px_1))
        val o = requestHttpNo(HttpApiService::class.java, "getLaundryPackageList",
                arrayOf(String::class.java),
                arrayOf(mLaundryId))

        (o as Observable<HttpResult<List<LaundryTypeBean>>>).subscribe(object : HttpResultCall<HttpResult<List<LaundryTypeBean>>>(applicationContext, mProgressDialog) {
            override fun onCompleted(t: HttpResult<List<LaundryTypeBean>>?) {
                // Nothing happens on a non-"1000" code, so the list stays empty and packageId
                // stays "0".
                if ("1000" == t?.code) {
                    // Preselects the first package so that packageId is valid before any tap. An
                    // empty list preselects nothing.
                    if (t.data.isNotEmpty()) setModeChose(t.data, 0)
                    val adapter = ModeListAdapter(this@BlowerModeActivity, t.data)
                    mModeList.adapter = adapter
                    adapter.setOnItemClickListener {
                        view: View, bean: LaundryTypeBean, pos: Int ->
                        Tracker.getInstance(applicationContext)
                                .trackMethodInvoke("洗衣详情页", "选择${bean.name}模式")
                        // setModeChose clears every flag, marks the tapped row and stores its id;
                        // notifyDataSetChanged then redraws all rows so only one appears selected.
                        setModeChose(adapter.data, pos)
                        packageId = bean.id!!
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * 选中指定套餐并记录套餐id
     */
    internal fun setModeChose(data: List<LaundryTypeBean>, position: Int): List<LaundryTypeBean> {
        // For three packages, choosing position 2 sets all chose flags to 0, then data[2].chose to
        // 1 and packageId to data[2].id. A position outside the list throws, which is why the
        // caller checks for an empty list first.
        for (dto in data) {
            dto.chose = 0
        }
        data[position].chose = 1
        packageId = data[position].id!!
        return data
    }

    /**
     * 处理支付结果
     */
    private fun doPayResult(statu: Int) {
        // Pay code 0 gives isSuccess true and any other value gives false; the order extras are
        // null when no order was stored.
        payMenu?.dismiss()
        val intent = Intent(this, PayResultActivity::class.java)
        intent.putExtra("isSuccess", statu == 0)
        intent.putExtra("orderId", mOrderBean?.id)
        intent.putExtra("oderFrom", mOrderBean?.orderFrom)
        intent.putExtra("money", mOrderBean?.spend)
        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SCORE_PAY -> {
                // Only SCORE_PAY results with RESULT_OK are handled; a missing "payCode" defaults
                // to 0, which doPayResult treats as success.
                if (resultCode == RESULT_OK)
                    doPayResult(data?.getIntExtra("payCode", 0) ?: 0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending handler messages are removed and the receiver is unregistered once, with both
        // references cleared; any exception from this cleanup is ignored.
        try {
            mHandlerAlipay?.apply {
                removeCallbacksAndMessages(null)
                mHandlerAlipay = null
            }
            if (r != null) {
                unregisterReceiver(r)
                r = null
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        const val SCORE_PAY = 0X255
    }

    /**
     * 获取设备详情
     */
    private fun getDeviceDetail() {

        // Longitude and latitude are always sent; userId is added only when CURRENT_USER is set.
        val map = ArrayMap<String, Any>()
        map.put("longitude", LocationUtils.BaiDuLocation.location.getLontitude())
        map.put("latitude", LocationUtils.BaiDuLocation.location.getLatitude())
        if (Constants.CURRENT_USER != null) {
            map.put("userId", Preferences.instance.userId)
        }
        val o2 = requestHttp(HttpApiService::class.java, "getLaundryDetails",
                arrayOf(String::class.java, ArrayMap::class.java), arrayOf(mLaundryId, map))
        (o2 as Observable<HttpResult<LaundryBean>>).subscribe(object : HttpResultCall<HttpResult<LaundryBean>>(applicationContext, mProgressDialog) {
            override fun onCompleted(t: HttpResult<LaundryBean>?) {
                mLaundryBean = t?.data
                // Both a "1000" code and non-null data are required; anything else goes to the
                // dialog below.
                if ("1000" == t?.code && mLaundryBean != null) {
                    mLaundryAddress?.apply {
                        text = mLaundryBean?.showName
                    }
                    findViewById<TextView>(R.id.ctitle).text = getTitleValue(mLaundryBean?.type!!)
                    findViewById<TextView>(R.id.mtip).text = getTipValue(mLaundryBean?.type!!)
                    // The package list is requested only after the details succeed, so a failed
                    // details call leaves no package to choose.
                    setChoseMode()
                } else {
                    // The dialog cannot be cancelled, so its button is the only way out, and it
                    // also closes the activity.
                    val ad = AlertDialog.Builder(this@BlowerModeActivity).setCancelable(false)
                    ad.setMessage(R.string.apptitit.stringValue("未知"))
                    ad.setPositiveButton(R.string.sure, { dialogInterface, i ->
                        dialogInterface.cancel()
                        finish()
                    })
                    ad.create().show()
                }
            }
        })
    }


}
