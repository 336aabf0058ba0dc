/*
 * Shows one laundry machine's details, lets the user pick a wash package, and places and pays an
 * order. onCreate reads the "laundryId" extra and calls getDeviceDetail. Only a response with code
 * "1000", data present, onOffStatus not 0 and washStatus 2 fills the views and then calls
 * setChoseMode to load the packages; any other response shows a dialog that closes the page. The
 * chosen package's id, set through setModeChose, is what makeOrder sends, and makeOrder passes the
 * returned OrderBean to showPay's BottomPayMenu. A result reaching onActivityResult goes to
 * doPayResult, and onDestroy releases the handler and receiver created for payment.
 */
package com.prilelor.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.formatTime
import com.prilelor.utils.resColor
import com.prilelor.utils.resString
import com.prilelor.utils.toast
import com.prilelor.utils.data.Preferences
import com.prilelor.widget.BottomPayMenu
import com.prilelor.widget.NoDoubleOnclickLister
import com.prilelor.widget.SimplePaddingDecoration
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import rx.Observable

/**
 * 洗衣详情确定模式页
 */
@Layout(R.layout.activity_chose_mode)
class ChoseModeActivity : AppActivity() {

    @ViewIn(R.id.chose_mode_list)
    internal var mModeList: RecyclerView? = null

    /**
     * Overwritten by every detail response, including one that fails the checks; the dialog reads
     * its status_2 only when the code is "1000".
     */
    internal var mLaundryBean: LaundryBean? = null

    @ViewIn(R.id.time_xiaodu)
    internal var mTimeDisinfection: TextView? = null
    @ViewIn(R.id.status)
    internal var mStatus: TextView? = null
    @ViewIn(R.id.use)
    internal var mUseDevices: TextView? = null
    @ViewIn(R.id.collext)
    internal var mCollext: TextView? = null
    @ViewIn(R.id.lines)
    internal var mLines: View? = null
    @ViewIn(R.id.distance)
    internal var mDistance: TextView? = null

    @ViewIn(R.id.laundry_address)
    internal var mLaundryAddress: TextView? = null
    /**
     * Filled from the "laundryId" extra in onCreate and sent with the detail, package-list and
     * both order requests.
     */
    private var mLaundryId = ""
    @ViewIn(R.id.iv_back)
    private val mFinish: ImageView? = null

    internal var mOrderBean: OrderBean? = null

    /**
     * Created lazily in showPay and shared by the pay menu and the AlipayReceiver; onDestroy
     * clears its queued messages and drops it.
     */
    @SuppressLint("HandlerLeak")
    private var mHandlerAlipay: PayResultActivity.PayHandler? = null

    /**
     * Built on the first showPay and reused afterwards; each later call only refreshes its type,
     * order and handler.
     */
    private var payMenu: BottomPayMenu? = null

    /**
     * 支付结果广播接收器
     */
    internal var r: AlipayReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFinish?.setImageDrawable(ImageUtils.tintDrawable(R.mipmap.btn_back, -0x1))
        mFinish?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })

        mLaundryId = this.intent.getStringExtra("laundryId")
        getDeviceDetail()
        setClick()
    }

    private fun getDeviceDetail() {
        val map = ArrayMap<String, Any>()
        map.put("longitude", LocationUtils.BaiDuLocation.getLocation().lontitude)
        map.put("latitude", LocationUtils.BaiDuLocation.getLocation().latitude)
        // Coordinates come from LocationUtils' current location; userId is added only when
        // Constants.CURRENT_USER is set, so a guest request carries just the two coordinates.
        if (Constants.CURRENT_USER != null) map.put("userId", Preferences.instance.userId)
        // requestHttp gets the service class, method name, parameter types and arguments in
        // matching order; the result is cast to the expected response type.
        val o = requestHttp(HttpApiService::class.java, "getLaundryDetails", arrayOf(String::class.java, ArrayMap::class.java), arrayOf<Any?>(mLaundryId, map)) as Observable<HttpResult<LaundryBean>>

            o.subscribe(object: HttpResultCall<HttpResult<LaundryBean>>(this.getApplicationContext(), mProgressDialog) {


            override fun onCompleted(t: HttpResult<LaundryBean>?) {
                mLaundryBean = t?.data
                // Example: code "1000" with washStatus 1 fails this test, so the dialog opens and
                // shows that machine's status_2 text.
                if ("1000" == t?.code && mLaundryBean!=null && mLaundryBean?.onOffStatus!=0&&mLaundryBean?.washStatus==2) {
                    mLaundryAddress!!.text = mLaundryBean!!.showName
                    mTimeDisinfection!!.text = resString(R.string.lastClean) + formatTime(mLaundryBean!!.lastCleanTime)
                    mDistance!!.text = PhoneUtil.formatDistance(mLaundryBean!!.distance)
                    var type = mLaundryBean?.let { it.type }
                    // A null type throws here, inside the callback, instead of setting a title.
                    if (type == null) throw NullPointerException()
                    this@ChoseModeActivity.findViewById<TextView>(R.id.ctitle).text = getTitleValue(type)
                    // The line and the status badge both use color_btn only when status_2 equals
                    // "空闲"; any other status gets RGB 238,31,9.
                    mLines!!.setBackgroundColor(if ("空闲" == mLaundryBean!!.status_2) resColor(R.color.color_btn) else Color.rgb(238, 31, 9))
                    // The casts require all three badge backgrounds to be GradientDrawable; any
                    // other background throws ClassCastException.
                    val mipmapDrawable = mStatus!!.background as GradientDrawable
                    val mipmapUseDrawable = mUseDevices!!.background as GradientDrawable
                    val mipmapCollectDrawable = mCollext!!.background as GradientDrawable
                    mipmapDrawable.setColor(if ("空闲" == mLaundryBean!!.status_2) resColor(R.color.color_btn) else Color.rgb(238, 31, 9))
                    mipmapUseDrawable.setColor(Color.rgb(90, 151, 243))
                    mipmapCollectDrawable.setColor(Color.rgb(255, 132, 0))
                    mStatus?.text = mLaundryBean!!.status_2
                    // A value of 0 hides a badge; any other value shows it.
                    mUseDevices?.visibility = if (mLaundryBean!!.isUse == 0) View.GONE else View.VISIBLE
                    mCollext?.visibility = if (mLaundryBean!!.collection == 0) View.GONE else View.VISIBLE
                    setChoseMode()
                } else {
                    // The message falls back to "未知" unless the code was "1000" with data. The
                    // dialog cannot be cancelled, so OK is the only way out, and it finishes the
                    // activity.
                    val builder = AlertDialog.Builder(this@ChoseModeActivity)
                            .setMessage(resString(R.string.apptitit, if ("1000" == t?.code && mLaundryBean != null) mLaundryBean?.status_2 else "未知"))
                            .setCancelable(false)
                            .setPositiveButton(R.string.sure) { dialog, which ->
                                dialog.cancel()
                                finish()
                            }
                    builder.create().show()
                }
            }
        })
    }

     /**
      * Called once from onCreate and again after every package tap, each time replacing both
      * buttons' listeners with new NoDoubleOnclickLister(2) instances.
      */
     fun setClick() {
        this.findViewById<Button>(R.id.immediately).setOnClickListener(object : NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                // Type 0 makes makeOrder call orderAppointment.
                makeOrder(0)
                // 添加事件统计
                Tracker.getInstance(this@ChoseModeActivity.getApplicationContext()).trackMethodInvoke("洗衣机详情", "预约使用")
            }
        })

        this.findViewById<Button>(R.id.reservation).setOnClickListener(object : NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                // Type 1 makes makeOrder call userOrder.
                makeOrder(1)
                // 添加事件统计
                Tracker.getInstance(this@ChoseModeActivity.getApplicationContext()).trackMethodInvoke("洗衣机详情", "立即使用")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // If unregisterReceiver throws, the empty catch swallows it and r is left set.
        try {
            if (mHandlerAlipay != null)
                mHandlerAlipay!!.removeCallbacksAndMessages(null)
            mHandlerAlipay = null
            if (r != null) {
                unregisterReceiver(r)
                r = null
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Null until setModeChose runs; makeOrder refuses to order while it is empty.
     */
    private var packageId: String? = null

    internal fun setChoseMode() {
        // One column makes the grid a plain vertical list.
        val gridLayoutManager = GridLayoutManager(this, 1)
        mModeList!!.layoutManager = gridLayoutManager
        mModeList!!.addItemDecoration(SimplePaddingDecoration(R.dimen.px_1))
        val o = this.requestHttpNo(HttpApiService::class.java, "getLaundryPackageList", arrayOf(String::class.java), arrayOf<Any?>(mLaundryId)) as Observable<HttpResult<List<LaundryTypeBean>>>

            o.subscribe(object: HttpResultCall<HttpResult<*>>(this.getApplicationContext(), mProgressDialog) {

            override fun onCompleted(t: HttpResult<*>?) {
                if ("1000" == t?.code) {
                    // A non-empty list preselects the first package, so ordering works without a
                    // tap; an empty list leaves packageId null.
                    if ((t.data as List<LaundryTypeBean>).isNotEmpty()) setModeChose(t.data as List<LaundryTypeBean>, 0)
                    val adapter = ModeListAdapter(this@ChoseModeActivity, t.data as List<LaundryTypeBean>)
                    mModeList!!.adapter = adapter
                    adapter.setOnItemClickListener { itemView, data, position ->
                        // 添加事件统计
                        Tracker.getInstance(this@ChoseModeActivity.getApplicationContext()).trackMethodInvoke("洗衣详情页", "选择" + data.name + "模式")
                        // The tapped item becomes the only marked one and its id is stored; the
                        // list is then redrawn to show the mark, and the buttons are rebound.
                        setModeChose(adapter.getData(), position)
                        adapter.notifyDataSetChanged()
                        setClick()
                    }
                }
            }
        })
    }


    /**
     * Clears chose on every bean, then sets 1 at position, so exactly one is marked; the same list
     * is changed in place and returned. position must be in range, and that bean's id non-null, or
     * this throws.
     */
    internal fun setModeChose(data: List<LaundryTypeBean>, position: Int): List<LaundryTypeBean> {
        for (bean in data) bean.chose = 0
        data[position].chose = 1
        packageId = data.get(position).id!!
        return data
    }


    private fun makeOrder(type: Int) {
        if (TextUtils.isEmpty(packageId)) {
            toast("未选择套餐")
        } else {
            // Both endpoints take three strings: userId, laundry id and package id.
            var s: String = "orderAppointment"
            if (type == 1) s = "userOrder"
            val os = arrayOfNulls<Any>(3)
            os[0] = Preferences.instance.userId
            os[1] = mLaundryId
            os[2] = packageId!!
           val o = requestHttp(HttpApiService::class.java, s, arrayOf(String::class.java, String::class.java, String::class.java), os) as Observable<HttpResult<OrderBean>>

            o.subscribe(object : HttpResultCall<HttpResult<OrderBean>>(this.getApplicationContext(), mProgressDialog) {
                override fun onCompleted(t: HttpResult<OrderBean>?) {
                    if ("1000" == t?.code) {
                        mOrderBean = t.data
                        // The same type is passed on to the pay menu.
                        showPay(type)
                    } else {
                        toast(t?.message)
                    }
                }

            })
        }
    }

    internal fun showPay(i: Int) {
        if (payMenu == null) {
            if (mHandlerAlipay == null) {
                mHandlerAlipay = PayResultActivity.PayHandler(this, ChoseModeActivity::class.java)
            }
            // orderFrom of the first order is fixed into the menu here; later orders reach the
            // menu only through setOrderBean.
            payMenu = object : BottomPayMenu(mOrderBean?.orderFrom!!) {
                override fun getReceiver(): BroadcastReceiver {
                    // Each call creates a new receiver and overwrites r, so onDestroy unregisters
                    // only the latest one.
                    this@ChoseModeActivity.r = AlipayReceiver(mHandlerAlipay!!)
                    return this@ChoseModeActivity.r!!
                }
            }
        }
        payMenu!!.setType(i)
        payMenu!!.setOrderBean(mOrderBean)
        // True only when processType is 1.
        payMenu?.setCheckOrder(mOrderBean?.processType == 1)
        payMenu!!.setHandlerAlipay(mHandlerAlipay)
        try {
            payMenu!!.showMenu(this, mContentView!!)
        } catch (e: StatusErrorException) {
            // If the menu cannot be shown, the user goes to OrderDetailsActivity when processType
            // is 1, or to OrderDetails2Activity otherwise. The order id is passed as "mOrderId",
            // and this page closes.
            toast(R.string.pay_requst_falite)
            val intent = Intent(this.getApplicationContext(),
                    if (mOrderBean != null && mOrderBean?.processType == 1) OrderDetailsActivity::class.java else OrderDetails2Activity::class.java)
            intent.putExtra("mOrderId", mOrderBean?.id)
            startActivity(intent)
            finish()
        }

    }

    /**
     * 跳转支付结果页
     */

    private fun doPayResult(resultCode: Int) {
        val intent = Intent(this, PayResultActivity::class.java)
        // payCode 0 counts as success; any other code opens the result page as a failure.
        intent.putExtra("isSuccess", resultCode == 0)
        intent.putExtra("orderId", mOrderBean?.id)
        intent.putExtra("oderFrom", mOrderBean?.orderFrom)
        intent.putExtra("money", mOrderBean?.spend)
        startActivity(intent)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a SCORE_PAY request that returned RESULT_OK with data is handled. A missing payCode
        // defaults to 0 and so counts as success.
        if (requestCode == Constants.SCORE_PAY && resultCode == Activity.RESULT_OK && data != null) {
            doPayResult(data.getIntExtra("payCode", 0))
        }
    }

}
