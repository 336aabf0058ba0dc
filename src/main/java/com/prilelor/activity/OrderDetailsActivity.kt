/*
 * Shows one order's details, loaded by the id passed in the launching intent, and offers actions
 * that depend on its numeric status. Each onResume reloads the order through getOrderDetails,
 * which either hands off to OrderDetails2Activity when processType is 2 or fills the views through
 * setOrderDetails. setOrderDetails picks the status label, the refund rows, the refund image grid
 * and one of four bottom-bar layouts, and for statuses 1, 2 and 3 starts a once-a-second countdown
 * that reloads the order when it runs out. The timer field is shared by setTimes, cancel and the
 * lifecycle callbacks, which stop it on pause, on destroy and before every redraw. The refund menu
 * asks the server whether a refund is allowed before opening RefundActivity.
 */
package com.prilelor.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import androidx.collection.ArrayMap
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.prilelor.R
import com.prilelor.ui.adapter.ImageAdapter
import com.prilelor.constants.Constants
import com.prilelor.model.dto.OrderBean
import com.prilelor.ex.StatusErrorException
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.receiver.AlipayReceiver
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.dimenPx
import com.prilelor.utils.formatTime
import com.prilelor.utils.resColor
import com.prilelor.utils.resString
import com.prilelor.utils.toast
import com.prilelor.utils.data.Preferences
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.PayResultActivity
import com.prilelor.ui.activity.RefundActivity
import com.prilelor.ui.widget.BottomPayMenu
import com.prilelor.ui.widget.NoDoubleOnclickLister
import com.prilelor.ui.widget.NoScrollGridView
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask
import rx.Observable

/**
 * Every handler below reads order state from mOrderBean, and the action buttons only get listeners
 * inside setOrderDetails, so they act on the order as it was at the last successful load.
 */
@Layout(R.layout.activity_order_details)
class OrderDetailsActivity : AppActivity() {

    /**
     * TITLE can be read from outside but only set inside the class; it is used as the screen title
     * and as the page name for the refund-menu tracking event.
     */
    companion object {
        var TITLE = "订单详情"
            private set
    }

    /**
     * Read once in onCreate from the "mOrderId" extra; getOrderDetails dereferences it with !!, so
     * starting this screen without that extra throws on the first onResume.
     */
    private var mOrderId: String? = null
    /**
     * Kept in a field so the menu item listeners created in shareTo can dismiss the same menu they
     * belong to.
     */
    private var picMenu: BottomPopupMenu? = null
    /**
     * Both receiver and mHandlerAlipay are only released here, in doPayResult and in onDestroy,
     * and each is null-checked before use.
     */
    internal var receiver: AlipayReceiver? = null
    var mHandlerAlipay: Handler? = null
    /**
     * Only one countdown runs at a time, because setTimes and setOrderDetails both call cancel,
     * which stops and clears this field, before any new Timer is created.
     */
    internal var timer: Timer? = null
    /**
     * Replaced on every successful getOrderDetails response and read by all rendering and button
     * code afterwards.
     */
    var mOrderBean: OrderBean? = null
    /**
     * Recomputed on every render and passed to RefundActivity: true for statuses 5 and 13, and for
     * 3 or 4 only when the shown label equals the literal tested in setOrderDetails.
     */
    private var isHasImage = false


    /**
     * Both refund rows are hidden at the start of each render and are shown again only by
     * setRefundText.
     */
    @ViewIn(R.id.refund_layout)
    private val mRefundLayout: LinearLayout? = null
    @ViewIn(R.id.tRefuse_layout)
    private val mRefuseLayout: LinearLayout? = null
    @ViewIn(R.id.order_refund)
    private val mOrderRefund: TextView? = null
    @ViewIn(R.id.order_tRefuse)
    private val mOrderRefuse: TextView? = null
    @ViewIn(R.id.order_address)
    private val mOrderAddress: TextView? = null
    @ViewIn(R.id.order_num)
    private val mOrderNum: TextView? = null
    @ViewIn(R.id.order_time)
    private val mOrderTime: TextView? = null
    @ViewIn(R.id.order_price)
    private val mOrderPrice: TextView? = null
    @ViewIn(R.id.order_status)
    private val mOrderStatus: TextView? = null


    /**
     * Holds the countdown text for statuses 1 to 3 and the remaining-time text for status 4; the
     * other status groups hide it.
     */
    @ViewIn(R.id.time)
    var mTime: TextView? = null
    @ViewIn(R.id.layout_bottom)
    var mLayoutBottom: View? = null

    /**
     * Bound to R.id.cancel; only the status 1 and 2 branch shows it and uses it to cancel the
     * order.
     */
    @ViewIn(R.id.cancel)
    private val mBtnStart: Button? = null

    /**
     * Every status branch of the bottom bar hides this button.
     */
    @ViewIn(R.id.button)
    private val mButton: Button? = null
    /**
     * The main action button; each status group sets its own text and listener: back to main, pay,
     * or start.
     */
    @ViewIn(R.id.orderPay)
    private val mBtnOrderPay: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)
        // Clears the title-bar action until the order has loaded and setOrderDetails decides
        // whether the refund icon appears.
        setShowSubmit("")
        mOrderId = intent.getStringExtra("mOrderId")
        // The order is not loaded here; onResume does that, so the data is also fetched again on
        // returning from the refund or payment screens.
        findViewById<View>(R.id.old_detail_rows).visibility = View.VISIBLE

    }

    /**
     * Opens a bottom menu with a refund item and a cancel item; the refund item goes straight to
     * the server check, except for status 3 orders, which need a confirmation first.
     */
    @TrackClick(eventName = "弹出退款确认框", location = "洗衣机订单详情", value = R.id.comment_img)
    fun shareTo(view: View) {
        val tagAndEvents = ArrayList<BottomPopupMenu.TagAndEvent>()
        tagAndEvents.add(BottomPopupMenu.TagAndEvent("申请退款",
                View.OnClickListener {
                    Tracker.getInstance(applicationContext).trackMethodInvoke(TITLE, "申请退款")
                    picMenu!!.dismiss()
                    // The dialog cannot be dismissed from outside; only its positive button
                    // continues to checkRefundOreder, while the negative one records a tracking
                    // event and closes.
                    if (mOrderBean != null && mOrderBean!!.status == 3) {
                        val alertDialog = AlertDialog.Builder(this@OrderDetailsActivity).setCancelable(false)
                                .setTitle(R.string.tip_title).setMessage(R.string.tip_return)
                                .setNegativeButton(R.string.cancel) { dialog, which ->
                                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "关闭退款确认框")
                                    dialog.cancel()
                                }
                                .setPositiveButton(R.string.sure) { dialog, which ->
                                    dialog.cancel()
                                    checkRefundOreder()
                                }.create()
                        alertDialog.show()
                    } else {

                        checkRefundOreder()
                    }

                }))

        // The second item only closes the menu.
        tagAndEvents.add(BottomPopupMenu.TagAndEvent(resString(R.string.cancel), View.OnClickListener { picMenu!!.dismiss() }))
        // picMenu is assigned before the menu can be tapped, so the !! inside the item listeners
        // finds it set.
        picMenu = BottomPopupMenu.showMenu(this, mContentView, tagAndEvents)
        picMenu!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        picMenu!!.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)

    }

    /**
     * Sends refundCheck with the order id from the launching intent; only result code "1000" opens
     * RefundActivity, passing mOrderId and the isHasImage flag computed at the last render.
     */
    internal fun checkRefundOreder() {
        (requestHttp(HttpApiService::class.java, "refundCheck", arrayOf(String::class.java), arrayOf(intent.getStringExtra("mOrderId"))) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(this, mProgressDialog) {

            override fun onCompleted(t: HttpResult<*>?) {
                // With a null result or code, equals("1000") is false, so the message toast branch
                // runs.
                if (t?.code.equals("1000")) {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "调整退款界面")
                    startActivity(Intent(this@OrderDetailsActivity, RefundActivity::class.java).putExtra("mOrderId", mOrderId).putExtra("isHasImage", isHasImage))

                } else {
                    toast(t?.message)
                }

            }

        })
    }

    /**
     * Called from onResume, after a successful cancel, after a failed pay attempt and when the
     * countdown runs out, so it is the single path that brings the screen back in line with the
     * server.
     */
    internal fun getOrderDetails() {
        val view = findViewById(R.id.mLayoutAuthor) as LinearLayout
        view.visibility = View.GONE
        // Clears any refund icon from an earlier render while the new request is pending.
        setShowSubmit("")
        (requestHttp(HttpApiService::class.java, "getOrderDetails", arrayOf(String::class.java), arrayOf(mOrderId!!)) as Observable<HttpResult<OrderBean>>).subscribe(object : HttpResultCall<HttpResult<OrderBean>>(applicationContext, mProgressDialog) {

            override fun onCompleted(t: HttpResult<OrderBean>?) {
                // The literal is on the left, so a null result simply falls to the toast branch.
                if ("1000" == t?.code) {
                    mOrderBean = t!!.data
                    // Orders with processType 2 are shown by OrderDetails2Activity; this activity
                    // finishes so that going back does not return to it.
                    if (mOrderBean != null && mOrderBean!!.processType == 2) {
                        startActivity(Intent(applicationContext, OrderDetails2Activity::class.java).putExtra("mOrderId", mOrderId))
                        this@OrderDetailsActivity.finish()
                    } else {
                        setOrderDetails()

                    }

                } else {
                    toast(t?.message)
                }
            }
        })
    }

    // Refund-related statuses show the refund reason, and the refuse reason when there is one
    private fun setRefundText(status: Int) {
        // For example, status 8 with an empty refuseReason shows only the refund row, while status
        // 13 shows both rows even when refuseReason is empty.
        if (status == 6 || status == 7 || status == 8 || status == 9 || status == 13) {
            mRefundLayout?.visibility = View.VISIBLE
            if (mOrderRefund != null) {
                mOrderRefund.text = mOrderBean?.refundReason
            }
            if (status == 13 || !TextUtils.isEmpty(mOrderBean?.refuseReason)) {
                mRefuseLayout?.visibility = View.VISIBLE
                if (mOrderRefuse != null) {
                    mOrderRefuse.text = mOrderBean?.refuseReason
                }
            }

        }
    }

    /**
     * Re-renders every view from mOrderBean and runs on the UI thread, both from the HTTP callback
     * and from the timer through runOnUiThread. Because it runs many times on the same views, it
     * first resets the state that only some statuses set.
     */
    private fun setOrderDetails() {
        // Stops the previous countdown before the status decides whether a new one is needed.
        cancel()
        // isRefund equal to 1 puts the more_icon drawable in the title-bar action; any other value
        // clears it.
        if (mOrderBean != null && mOrderBean!!.isRefund == 1) {
            val drawable = resources
                    .getDrawable(R.mipmap.more_icon)
            setShowImpSummit(drawable)

        } else {
            setShowSubmit("")
        }
        isHasImage = false
        mRefundLayout?.visibility = View.GONE
        mRefuseLayout?.visibility = View.GONE
        if (mOrderAddress != null) {
            mOrderAddress.text = mOrderBean?.baseName
        }
        if (mOrderNum != null) {
            mOrderNum.text = mOrderBean?.orderNo
        }
        if (mOrderTime != null) {
            // createTime is dereferenced with !!, so an order without it throws here.
            mOrderTime.text = formatTime(mOrderBean?.createTime!!)
        }
        if (mOrderPrice != null) {
            // The amount is formatted by PhoneUtil.formatMoney, and the yuan suffix is appended.
            mOrderPrice.text = PhoneUtil.formatMoney(mOrderBean?.spend) + "元"
        }
        val status = mOrderBean!!.status
        findViewById<View>(R.id.imageList).visibility = View.GONE
        // The image grid is shown only for statuses 6, 7 and 13 with a non-null, non-empty image
        // list; each image url must be non-null because of the !! below.
        if (mOrderBean?.refundImages != null && (status == 6 || status == 7
                        || status == 13)) {
            findViewById<View>(R.id.imageList).visibility = if (mOrderBean?.refundImages?.size!! > 0) View.VISIBLE else View.GONE
            val images = ArrayList<String>()
            mOrderBean?.refundImages
                    ?.run {
                        for (imageBean in this)
                            images.add(imageBean.url!!)
                    }
            val view = findViewById(R.id.imageList) as NoScrollGridView<*>
            val adapter1 = ImageAdapter(this, images, ImageLoader.with(this)).setMaxCount(images.size)
            view.adapter = adapter1

        }
        // Statuses outside 0 to 13 fall to the empty else branch and keep whatever label and
        // colour the last render set.
        when (status) {
            0 -> {
                mOrderStatus!!.text = "无效订单"
                mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
            }
            1 -> {
                mOrderStatus!!.text = "未支付"
                mOrderStatus!!.setTextColor(Color.parseColor("#F12626"))
            }

            2 -> {
                mOrderStatus!!.text = "支付失败"
                mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }

            3 -> {
                // orderFrom 1 and 2 get fixed labels, and any other value shows washStatusString
                // as the server sent it.
                if (mOrderBean!!.orderFrom == 1) {
                    mOrderStatus!!.text = "已超时"
                } else if (mOrderBean!!.orderFrom == 2) {
                    mOrderStatus!!.text = "已预约，未洗衣"
                } else {
                    mOrderStatus!!.text = mOrderBean!!.washStatusString
                }
                // With orderFrom 1 or 2 the label is one of the fixed texts above, so this
                // comparison only comes out true through washStatusString.
                isHasImage = mOrderStatus?.text.toString() == "进行中"
                mOrderStatus!!.setTextColor(Color.parseColor("#08c847"))
            }
            4 -> {
                mOrderStatus!!.text = mOrderBean!!.washStatusString
                isHasImage = mOrderStatus?.text.toString() == "进行中"
                mOrderStatus!!.setTextColor(Color.parseColor("#08c847"))
            }
            5 -> {
                mOrderStatus!!.text = "已完成"
                mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
                isHasImage = true
            }
            6 -> {
                mOrderStatus!!.text = "申请退款中"
                mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
                setRefundText(status)
            }
            7 -> {
                mOrderStatus!!.text = "申请退款中"
                mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
                setRefundText(status)
            }
            8 -> {
                mOrderStatus!!.text = "退款失败"
                mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
                setRefundText(status)
            }
            9 -> {
                mOrderStatus!!.text = "已退款"
                mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
                setRefundText(status)
            }
            10 -> {
                mOrderStatus!!.text = "订单超时"
                mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }
            11 -> {
                mOrderStatus!!.text = "支付超时"
                mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }
            12 -> {
                mOrderStatus!!.text = "订单已取消"
                mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }

            13 -> {
                mOrderStatus!!.text = "拒绝退款"
                mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
                setRefundText(status)
                isHasImage = true
            }

            else -> {
            }
        }
        // The bottom bar has four groups: statuses 0, 6, 7, 9, 11 and 12 show only back to main; 1
        // and 2 show pay and cancel with a payment countdown; 3 shows start with a start
        // countdown; 4, 5, 8, 10 and 13 show back to main, plus the remaining time for 4. Any
        // other status leaves the bar as the last render left it.
        if (status == 0 || status == 6 || status == 7 ||
                status == 9 || status == 11 || status == 12) {
            mTime!!.visibility = View.GONE
            mButton!!.visibility = View.GONE
            mBtnStart!!.visibility = View.GONE
            mLayoutBottom?.visibility = View.VISIBLE
            mBtnOrderPay!!.visibility = View.VISIBLE
            mBtnOrderPay!!.setText(R.string.back_main)
            mBtnOrderPay!!.setOnClickListener(object : NoDoubleOnclickLister() {
                override fun onNoDoubleClick(v: View) {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", resString(R.string.back_main))
                    startActivity(Intent(applicationContext, Main2Activity::class.java))
                    finish()
                }
            })
        } else if (status == 1 || status == 2) {
            mLayoutBottom?.visibility = View.VISIBLE
            mBtnStart?.visibility = View.VISIBLE
            mBtnOrderPay!!.setText("付款")
            mBtnStart!!.setText(R.string.cancel)
            mBtnStart!!.setTextColor(resColor(R.color.color_666))
            // Type 0 selects the payment wording in setTimes.
            setTimes(0)
            mButton!!.visibility = View.GONE
            // A status 2 order hides the pay button and keeps only cancel.
            mBtnOrderPay!!.visibility = if (status == 2) View.GONE else View.VISIBLE
            mBtnOrderPay!!.setOnClickListener(object : NoDoubleOnclickLister(2) {
                override fun onNoDoubleClick(v: View) {
                    // The current BottomPayMenu pays through AppToPayActivity itself: it takes no
                    // Alipay receiver or handler, so mHandlerAlipay and receiver stay null.
                    val bottomPayMenu = BottomPayMenu(mOrderBean?.orderFrom!!)
                    bottomPayMenu.orderBean = mOrderBean
                    bottomPayMenu.setCancel(true)
                    bottomPayMenu.setCheckOrder(mOrderBean != null && mOrderBean!!.processType == 1)
                    try {
                        bottomPayMenu.showMenu(this@OrderDetailsActivity, mContentView!!)
                    } catch (e: StatusErrorException) {
                        toast(R.string.pay_requst_falite)
                        getOrderDetails()
                    }

                }
            })
            mBtnStart!!.setOnClickListener(object : NoDoubleOnclickLister(2) {
                override fun onNoDoubleClick(v: View) {
                    // status is captured from the render that set this listener; a later render
                    // replaces the listener and so brings its own value.
                    if (status == 1 || status == 2) {
                        Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "取消订单")
                        // The cancel request sends the user id and the order number; on "1000" the
                        // reload redraws the screen with the new status.
                        val params = ArrayMap<String, Any?>()
                        params.put("userId", Preferences.getInstance().userId)
                        params.put("orderSn", mOrderBean!!.orderNo)
                        (requestHttp(HttpApiService::class.java, "order\$cancelPay", arrayOf(ArrayMap::class.java), arrayOf(params)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {

                            override fun onCompleted(t: HttpResult<*>?) {
                                if ("1000" == t?.code) {
                                    getOrderDetails()
                                } else {
                                    toast(R.string.oop_faulte)
                                }
                            }
                        })
                    } else {
                        this@OrderDetailsActivity.finish()
                    }
                }
            })
        } else if (status == 3) {
            mLayoutBottom?.visibility = View.VISIBLE
            mButton!!.visibility = View.GONE
            mBtnStart!!.visibility = View.GONE
            mBtnOrderPay!!.setText(R.string.start_liji)
            // Type 1 selects the start wording in setTimes.
            setTimes(1)
            mBtnOrderPay!!.setOnClickListener(object : NoDoubleOnclickLister(2) {
                override fun onNoDoubleClick(v: View) {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "启动洗衣机")
                    (requestHttp(HttpApiService::class.java, "yuyueStart", arrayOf(String::class.java, String::class.java),
                            arrayOf(Preferences.getInstance().userId, mOrderBean!!.orderNo!!)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {

                        override fun onCompleted(t: HttpResult<*>?) {
                            if (t?.code == "1000") {
                                toast(R.string.start_sucess)
                            } else {
                                toast(R.string.start_failt)
                            }
                        }
                    })
                }
            })
        } else if (status == 8 || status == 13 || status == 5 || status == 10 || status == 4) {
            if (status == 4) {
                mTime!!.visibility = View.VISIBLE
                // A numeric timeLong is formatted through R.string.tttt, and any other value is
                // shown as it is.
                val time = if (PhoneUtil.isNumeric(mOrderBean!!.timeLong)) resString(R.string.tttt, mOrderBean!!.timeLong + "")
                else mOrderBean!!.timeLong!!
                val styleSpan = SpannableStringBuilder(time)
                // The enlarged span runs from just after the first occurrence of 计 up to, but not
                // including, the first 后.
                styleSpan.setSpan(TextAppearanceSpan(null, Typeface.NORMAL,
                        dimenPx(R.dimen.text_size_30_px), ColorStateList.valueOf(resColor(R.color.colorPrimary)), null),

                        time.indexOf("计") + 1,
                        time.indexOf("后"),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                mTime!!.text = styleSpan
            } else {
                mTime!!.visibility = View.GONE
            }
            mButton!!.visibility = View.GONE
            mBtnStart!!.visibility = View.GONE
            mLayoutBottom?.visibility = View.VISIBLE
            mBtnOrderPay!!.visibility = View.VISIBLE
            mBtnOrderPay!!.setText(R.string.back_main)
            mBtnOrderPay!!.setOnClickListener(object : NoDoubleOnclickLister() {
                override fun onNoDoubleClick(v: View) {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", resString(R.string.back_main))
                    startActivity(Intent(applicationContext, Main2Activity::class.java))
                    finish()
                }
            })
        }
    }

    /**
     * A second call finds timer null and does nothing, which is why every path calls it freely
     * before starting or leaving.
     */
    private fun cancel() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * The countdown stops while the screen is not visible; onResume then reloads the order, and
     * the fresh render starts a new countdown from the server's remaining time.
     */
    override fun onPause() {
        super.onPause()
        cancel()
    }

    // Counts down the remaining time once a second and refreshes the order when it runs out
    private fun setTimes(type: Int) {
        // The countdown starts only when haomiao is at least 100, and it is treated as
        // milliseconds.
        cancel()

        if (mOrderBean!!.haomiao >= 100) {
            timer = Timer()
            // The task runs at once and then every 1000 ms. For example, with haomiao 65000 the
            // first tick shows 01:04 and the 65th shows 00:00; the 66th finds lostTime below 1000,
            // hides the bar and reloads. A value from 100 to 999 reloads on the very first tick.
            timer!!.schedule(object : TimerTask() {

                var lostTime: Long = mOrderBean!!.haomiao.toLong()

                override fun run() {
                    // Timer runs tasks on its own thread, so all view changes are posted to the UI
                    // thread.
                    this@OrderDetailsActivity.runOnUiThread {
                        if (lostTime < 1000) {
                            mLayoutBottom?.visibility = View.GONE
                            // The reload's render cancels the timer too, through cancel in
                            // setOrderDetails; the cancel here also stops the ticks if that reload
                            // fails.
                            getOrderDetails()
                            timer?.cancel()
                        } else {
                            lostTime -= 1000
                            // mm:ss keeps only the minutes and seconds of the remaining
                            // milliseconds.
                            val format = SimpleDateFormat("mm:ss")
                            val washStr = "请在" + format.format(lostTime) + "内启动洗衣机，\n否则将取消设备预选状态"
                            val payStr = "请在" + format.format(lostTime) + "内完成支付，\n否则将无法完成订单"
                            // Type 0 shows the payment deadline and type 1 the start deadline; in
                            // both, the red span covers the time between 在 and 内.
                            when (type) {
                                0 -> {
                                    val styleSpan = SpannableStringBuilder(payStr)
                                    styleSpan.setSpan(TextAppearanceSpan(null, Typeface.NORMAL,
                                            dimenPx(R.dimen.text_size_30_px), ColorStateList.valueOf(Color.RED), null),

                                            payStr.indexOf("在") + 1,
                                            payStr.indexOf("内"),
                                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                                    mTime!!.text = styleSpan
                                }
                                1 -> {
                                    val styleSpan = SpannableStringBuilder(washStr)
                                    styleSpan.setSpan(TextAppearanceSpan(null, Typeface.NORMAL,
                                            dimenPx(R.dimen.text_size_30_px), ColorStateList.valueOf(Color.RED), null),

                                            washStr.indexOf("在") + 1,
                                            washStr.indexOf("内"),
                                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                                    mTime!!.text = styleSpan
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * The receiver is released first, and the finally block opens PayResultActivity even if
     * unregistering throws. A payCode of 0 means success, so a result without that extra, which
     * defaults to 0, also counts as success.
     */
    private fun doPayResult(resultCode: Int) {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
            receiver = null
        } finally {
            val it = Intent(this, PayResultActivity::class.java)
            it.putExtra("isSuccess", resultCode == 0)
            it.putExtra("orderId", mOrderBean!!.id)
            // The key is spelled "oderFrom", and the receiving screen must read it under that
            // exact name.
            it.putExtra("oderFrom", mOrderBean!!.orderFrom)
            it.putExtra("money", mOrderBean!!.spend)
            startActivity(it)
            finish()
        }
    }

    /**
     * Without a current user, the login screen opens on top and this activity stays; otherwise the
     * order is fetched again on every return to the screen.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
        } else {
            getOrderDetails()
        }
    }

    /**
     * Any exception in the cleanup is swallowed, and a throw skips the remaining steps in the try,
     * such as unregistering the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
        try {
            if (mHandlerAlipay != null) {
                mHandlerAlipay!!.removeCallbacksAndMessages(null)
            }
            mHandlerAlipay = null
            mBtnOrderPay!!.setOnClickListener(null)
            mBtnStart!!.setOnClickListener(null)
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a successful SCORE_PAY result is handled, and its data Intent must be non-null
        // because of the !!.
        if (requestCode == Constants.SCORE_PAY && resultCode == Activity.RESULT_OK) {
            doPayResult(data!!.getIntExtra("payCode", 0))
        }

    }
}
