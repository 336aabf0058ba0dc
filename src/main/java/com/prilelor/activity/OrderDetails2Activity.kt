/*
 * Shows one order's details when its processType is 2 and hands any other order to
 * OrderDetailsActivity. On each onResume with a logged-in user, getOrderDetails fetches the order
 * by the id that onCreate took from the launch intent and passes it to setBlowerOrderDetails. That
 * method fills the text rows, status label, refund images and reasons, device password boxes and
 * bottom buttons according to the numeric status code. For statuses 1, 2 and 3 a one-second Timer
 * counts the order's haomiao value down and refetches when it runs out; cancel() stops that timer
 * on every re-render, in onPause and in onDestroy.
 */
package com.prilelor.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.app.AlertDialog
import androidx.collection.ArrayMap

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
import com.prilelor.utils.colorRes
import com.prilelor.utils.dimenPx
import com.prilelor.utils.formatTime
import com.prilelor.utils.showToast
import com.prilelor.utils.showToastRes
import com.prilelor.utils.stringRes
import com.prilelor.utils.data.Preferences
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.Main2Activity
import com.prilelor.ui.activity.PayResultActivity
import com.prilelor.ui.activity.RefundActivity
import com.prilelor.ui.widget.BottomPayMenu
import com.prilelor.ui.widget.NoDoubleOnclickLister

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_order_details.*

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu

import rx.Observable

/**
 * 订单详情页
 */

@Layout(R.layout.activity_order_details)
class OrderDetails2Activity : AppActivity() {

    /**
     * mButton, mOrderStatus, mTime, mBtnStart and mBtnOrderPay are lateinit and are used without
     * null checks in setBlowerOrderDetails and onDestroy, so they must be set before an order is
     * rendered; the nullable views are only touched through ?. calls.
     */
    @ViewIn(R.id.order_num)
    private var mOrderNum: TextView? = null
    @ViewIn(R.id.order_price)
    private var mOrderPrice: TextView? = null
    @ViewIn(R.id.order_time)
    private var mOrderTime: TextView? = null
    @ViewIn(R.id.button)
    private  lateinit var mButton: Button
    @ViewIn(R.id.order_address)
    private var mOrderAddress: TextView? = null
    @ViewIn(R.id.order_status)
    private  lateinit var mOrderStatus: TextView
    @ViewIn(R.id.order_refund)
    private var mOrderRefund: TextView? = null
    @ViewIn(R.id.order_tRefuse)
    private var mOrderRefuse: TextView? = null
    @ViewIn(R.id.refund_layout)
    private var mRefundLayout: LinearLayout? = null
    @ViewIn(R.id.tRefuse_layout)
    private var mRefuseLayout: LinearLayout? = null
    @ViewIn(R.id.time)
    lateinit var mTime: TextView
    @ViewIn(R.id.cancel)
    private  lateinit var mBtnStart: Button
    @ViewIn(R.id.orderPay)
    private  lateinit var mBtnOrderPay: Button
    /**
     * Bottom bar switched per status: hidden for 0, 6, 7, 9, 11 and 12 and when a countdown
     * expires, and shown for 1 to 5, 8, 10 and 13.
     */
    @ViewIn(R.id.layout_bottom)
    var mLayoutBottom: View? = null
    /**
     * Assigned in shareTo before the menu is shown, so its item handlers can dismiss it; reading
     * it before shareTo has run would throw, as for any lateinit property.
     */
    private lateinit var picMenu: BottomPopupMenu
    /**记时器**/
    internal var timer: Timer? = null

    /**
     * Order from the last fetch that returned code 1000. Rendering, the countdown and doPayResult
     * read it with !!, so those paths need a fetched order.
     */
    var mOrderBean: OrderBean? = null
    /**
     * Holds the "mOrderId" extra of the launching intent. getOrderDetails unwraps it with !!, so a
     * launch without that extra fails on the first fetch.
     */
    private var mOrderId: String? = null
    /**
     * Unregistered in doPayResult and onDestroy whenever it is non-null; doPayResult then sets it
     * to null.
     */
    internal var r: AlipayReceiver? = null
    /**
     * onDestroy removes its pending callbacks and messages and then sets it to null.
     */
    var mHandlerAlipay: Handler? = null

    /**
     * Only stores the order id and reveals the old detail rows. The fetch is left to onResume,
     * which runs after onCreate and again on every return to the screen, so the order is reloaded
     * each time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)
        mOrderId = intent.getStringExtra("mOrderId");
        findViewById<View>(R.id.old_detail_rows).visibility = View.VISIBLE
    }
    /**
     * 获取订单详情
     */
    internal fun getOrderDetails() {
        // Hidden before every fetch; setBlowerOrderDetails shows it again only for statuses 5 to 9
        // or 13 when the order has a device password.
        mLayoutAuthor.visibility=View.GONE
        // Calls HttpApiService.getOrderDetails by name through requestHttp, passing the order id
        // as its one String argument, and casts the result to an Observable of the order.
        val result = requestHttp(HttpApiService::class.java, "getOrderDetails", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(mOrderId!!)) as Observable<HttpResult<OrderBean>>
        result.subscribe(object : HttpResultCall<HttpResult<OrderBean>>(applicationContext, mProgressDialog) {
            override fun onCompleted(t: HttpResult<OrderBean>?) {
                // "1000" is the success code checked in every request here. Any other code shows
                // the server's message and leaves the current display unchanged.
                if ("1000" == t?.code) {
                    mOrderBean = t?.data
                    // Only processType 2 orders are rendered here. Anything else, including a null
                    // order, is forwarded with the same id to OrderDetailsActivity, and this
                    // screen closes.
                    if (mOrderBean?.processType == 2) {
                        setBlowerOrderDetails()
                    } else {
                        startActivity(Intent(applicationContext, OrderDetailsActivity::class.java).putExtra("mOrderId", mOrderId))
                        finish()
                    }
                } else {
                    showToast(t?.message)
                }
            }
        })
    }

    /**
     * 显示烘干机订单
     */
    private fun setBlowerOrderDetails() {
        // Stops any countdown left from an earlier render so that only one Timer runs; setTimes
        // starts a new one for statuses 1, 2 and 3.
        cancel()
        // The title-bar right action shows the more icon when isRefund is 1 and is cleared
        // otherwise; for status 5 the icon is set again below whatever isRefund is.
        if (mOrderBean?.isRefund == 1) {
            val rightImage = resources.getDrawable(R.mipmap.more_icon)
            setShowImpSummit(rightImage)
        } else {
            setShowSubmit("")
        }
        //0无效订单 1未支付 2 支付失败 3待开启 4 烘干中 5已完成
        //6 退款申请中 7申请退款中 8退款失败 9已退款 10订单超时 11 支付超时 12订单已取消 13拒绝退款
        mRefundLayout?.visibility = View.GONE
        mRefuseLayout?.visibility = View.GONE
        // These rows unwrap mOrderBean with !!, so this method may only run after a successful
        // fetch has stored an order.
        mOrderAddress?.text=mOrderBean!!.baseName
        mOrderNum?.text=mOrderBean!!.orderNo
        mOrderTime?.text=formatTime(mOrderBean!!.createTime)
        // Formats spend with PhoneUtil.formatMoney and appends the unit 元.
        mOrderPrice?.text= "${PhoneUtil.formatMoney(mOrderBean!!.spend)}元"
        val status=mOrderBean?.status

        imageList.visibility=View.GONE
        // Refund images appear only for statuses 6, 7 and 13 with a non-null list, and an empty
        // list keeps the view hidden. Because of the !! in the loop, every entry and its url must
        // be non-null.
        if (mOrderBean?.refundImages != null && (status == 6 || status == 7 ||  status == 13)) {
            imageList.visibility= if (mOrderBean?.refundImages?.size!! > 0)View.VISIBLE else  View.GONE
            val strings = ArrayList<String>()
            mOrderBean?.refundImages?.forEach {
                strings.add(it?.url!!) }
            imageList.adapter=ImageAdapter(this, strings, ImageLoader.with(this)).setMaxCount(strings.size)
        }
        // Maps the status code to a label and a colour. A null status or a code outside 0 to 13
        // leaves the previous label in place.
        when (status) {
            0->{
                mOrderStatus.text="无效订单"
                mOrderStatus.setTextColor(Color.parseColor("#6684EA"))
            }
            1->{
                mOrderStatus.text="未支付"
                mOrderStatus.setTextColor(Color.parseColor("#F12626"))
            }
            2->{
                mOrderStatus.text="支付失败"
                mOrderStatus.setTextColor(Color.parseColor("#999999"))
            }
            3->{
                // For status 3 the label depends on orderFrom: values 1 and 2 get fixed labels,
                // and any other value shows the server's washStatusString.
                if (mOrderBean!!.orderFrom==1){
                    mOrderStatus.text="已超时"
                }else if (mOrderBean!!.orderFrom==2){
                    mOrderStatus.text="已预约，未洗衣"
                }else{
                    mOrderStatus.text=mOrderBean!!.washStatusString
                }
                mOrderStatus.setTextColor(Color.parseColor("#08c847"))
            }
            4->{
                mOrderStatus.text=mOrderBean!!.washStatusString
                mOrderStatus.setTextColor(Color.parseColor("#08c847"))
            }
            5->{
                mOrderStatus.text="已完成"
                mOrderStatus.setTextColor(Color.parseColor("#999999"))
                val rightImage=resources.getDrawable(R.mipmap.more_icon)
                setShowImpSummit(rightImage)
            }
            6->{
                mOrderStatus.text="申请退款中"
                mOrderStatus.setTextColor(Color.parseColor("#6684EA"))
                // Statuses 6, 7, 8, 9 and 13 also show the refund reason, plus the refusal reason
                // where it applies.
                setRefundText(status!!)
            }
            7->{
                mOrderStatus.text="申请退款中"
                mOrderStatus.setTextColor(Color.parseColor("#6684EA"))
                setRefundText(status!!)
            }
            8->{
                mOrderStatus.text="退款失败"
                mOrderStatus.setTextColor(Color.parseColor("#6684EA"))
                setRefundText(status!!)
            }
            9->{
                mOrderStatus.text="已退款"
                mOrderStatus.setTextColor(Color.parseColor("#999999"))
                setRefundText(status!!)
            }
            10->{
                mOrderStatus.text="订单超时"
                mOrderStatus.setTextColor(Color.parseColor("#999999"))
            }
            11->{
                mOrderStatus.text="支付超时"
                mOrderStatus.setTextColor(Color.parseColor("#999999"))
            }
            12->{
                mOrderStatus.text="订单已取消"
                mOrderStatus.setTextColor(Color.parseColor("#999999"))

            }
            13->{
                mOrderStatus.text="拒绝退款"
                mOrderStatus.setTextColor(Color.parseColor("#6684EA"))
                setRefundText(status!!)
            }
        }
        //展示设备密码
        author_device.removeAllViews()
        // Shows the device password for statuses 5 to 9 and 13, one square box per character. For
        // example, "4821" produces four boxes, each px_50 wide and high.
        if (status in 5..9 || status == 13) {
            val devicePass = mOrderBean?.drierPassword
            if (devicePass != null) {//设备密码
                var len = devicePass.length
                // All boxes share one LayoutParams instance, so they all get the same size and a 5
                // px left margin.
                val layoutParams = LinearLayout.LayoutParams(dimenPx(R.dimen.px_50), dimenPx(R.dimen.px_50))
                for (i in 0 until len) {
                    var tv = TextView(this)
                    layoutParams.leftMargin=5
                    tv.layoutParams=layoutParams
                    tv.text = devicePass.get(i).toString()
                    tv.setTextColor(Color.rgb(44, 123, 255))
                    tv.gravity = Gravity.CENTER
                    // Text size is set in pixels to half the box height; for example, a box 50 px
                    // high gets 25 px text.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParams.height / 2f)
                    tv.setBackgroundResource(R.drawable.shape_author)
                    author_device.addView(tv)
                }
                // The password section becomes visible only inside this branch; with a null
                // password it stays hidden, as getOrderDetails left it.
                mLayoutAuthor.visibility = View.VISIBLE
                author_device.visibility = View.VISIBLE
            }
        }


        // Bottom buttons by status: 0, 6, 7, 9, 11 and 12 show only a back-to-main button; 1 and 2
        // show pay and cancel with a payment countdown; 3 shows a start button with a start
        // countdown; 4, 5, 8, 10 and 13 show back-to-main in the bottom bar. Any other code leaves
        // the buttons as they were.
        if (status in arrayListOf(0, 6, 7, 9, 11, 12)) {//只显示回到主页
            mLayoutBottom?.visibility = View.GONE
            mTime.visibility = View.GONE
            mButton.visibility = View.VISIBLE
            mButton.setText(R.string.back_main)
            mButton.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    finish()
                    startActivity(Intent(applicationContext, Main2Activity::class.java))
                }
            })
        } else if (status == 2 || status == 1) {
            mLayoutBottom?.visibility = View.VISIBLE
            mBtnOrderPay.setText("付款")
            mBtnStart.setText(R.string.cancel)
            mBtnStart.setTextColor(colorRes(R.color.color_666))
            // Type 0 selects the payment wording for the countdown text.
            setTimes(0)
            mButton.visibility = View.GONE
            // Status 2 keeps only the cancel button, while status 1 also offers payment.
            mBtnOrderPay.visibility =  if (status == 2) View.GONE else View.VISIBLE

            mBtnOrderPay.setOnClickListener(object : NoDoubleOnclickLister(2) {
                override fun onNoDoubleClick(v: View) {
                    // orderFrom must be non-null. The current BottomPayMenu pays through
                    // AppToPayActivity itself: it takes no Alipay receiver or handler, so
                    // mHandlerAlipay and r stay null.
                    val payMenu = BottomPayMenu(mOrderBean?.orderFrom!!)
                    payMenu.setOrderBean(mOrderBean)
                    payMenu.setCancel(true)
                    payMenu.setCheckOrder(mOrderBean?.processType == 1)
                    // If showMenu throws StatusErrorException, a failure toast is shown and the
                    // order is refetched, so the screen shows its current status.
                    try {
                        payMenu.showMenu(this@OrderDetails2Activity, mContentView!!)
                    } catch (e: StatusErrorException) {
                        showToastRes(R.string.pay_requst_falite)
                        getOrderDetails()
                    }

                }
            })
            mBtnStart.setOnClickListener(object : NoDoubleOnclickLister(2) {
                override fun onNoDoubleClick(v: View) {
                    when (status) {
                        // Sends order$cancelPay with userId and orderSn in an ArrayMap. On code
                        // 1000 the order is refetched and redrawn with its new status; otherwise a
                        // generic failure toast is shown.
                        1, 2 -> {
                            Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "取消订单")
                            val map = ArrayMap<String, Any?>()
                            map.put("userId", Preferences.instance.getUserId());
                            map.put("orderSn", mOrderBean!!.orderNo)
                            val result = requestHttp(HttpApiService::class.java, "order\$cancelPay", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf(map)) as Observable<HttpResult<*>>
                            result.subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                                override fun onCompleted(t: HttpResult<*>?) {
                                    if ("1000" == t?.code) {
                                        getOrderDetails()//刷新订单详情
                                    } else {
                                        showToastRes(R.string.oop_faulte)
                                    }
                                }
                            })
                        }
                        else -> finish()
                    }

                }
            })
        } else if (status==3){//已支付，未启动  可申请退款
            // For status 3 only mBtnOrderPay remains, relabelled to start, with a countdown that
            // uses the start wording (type 1).
            mLayoutBottom?.visibility = View.VISIBLE
            mButton.visibility = View.GONE
            mBtnStart.visibility = View.GONE

            mBtnOrderPay.setText(R.string.start_liji)
            setTimes(1)
            mBtnOrderPay.setOnClickListener(object : NoDoubleOnclickLister(2) {
                override fun onNoDoubleClick(v: View) {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "启动洗衣机")
                    // yuyueStart takes the user id and the order number as two Strings. The result
                    // only shows a success or failure toast and triggers no refetch, so the status
                    // label changes on a later fetch, such as on resume or when the countdown
                    // ends.
                    val result = requestHttp(HttpApiService::class.java, "yuyueStart", arrayOf<Class<*>>(String::class.java, String::class.java),
                            arrayOf(Preferences.instance.getUserId(), mOrderBean!!.orderNo!!)) as Observable<HttpResult<*>>
                    result.subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                        override fun onCompleted(t: HttpResult<*>?) {
                            if (t?.code == "1000") {
                                showToastRes(R.string.start_sucess)
                            } else {
                                showToastRes(R.string.start_failt)
                            }
                        }
                    })
                }
            })
        }else if (status ==4||status==5||status==8||status==10||status==13) {
            // Only status 4 shows the remaining-time line; the other statuses in this group hide
            // it.
            if (status==4){
                mTime.visibility=View.VISIBLE
                var str=""
                // A numeric timeLong is placed into the R.string.tttt template; otherwise timeLong
                // is shown as it is and must be non-null.
                str=if (PhoneUtil.isNumeric(mOrderBean!!.timeLong)){
                    stringRes(R.string.tttt,mOrderBean!!.timeLong.toString())
                }else{
                    mOrderBean!!.timeLong!!
                }
                val formatRes = SpannableStringBuilder(str)
                // Enlarges the text from the character after 计 up to, but not including, 后 and
                // colours it with the primary colour, so the text must contain both characters in
                // that order.
                formatRes.setSpan(TextAppearanceSpan(null,Typeface.NORMAL, dimenPx(R.dimen.text_size_30_px), ColorStateList.valueOf(colorRes(R.color.colorPrimary)),null) , str.indexOf("计")+1, str.indexOf("后"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mTime.setText(formatRes)
            } else {
                mTime.visibility = View.GONE
            }
            mButton.visibility = View.GONE
            mBtnStart.visibility = View.GONE
            mLayoutBottom?.visibility = View.VISIBLE
            mBtnOrderPay.visibility = View.VISIBLE
            mBtnOrderPay.setText(R.string.back_main)
            mBtnOrderPay.setOnClickListener(object : NoDoubleOnclickLister() {
                override fun onNoDoubleClick(v: View) {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", stringRes(R.string.back_main))
                    startActivity(Intent(applicationContext, Main2Activity::class.java))
                    finish()
                }
            })
        }
    }

    /**
     * Shows the refund reason for statuses 6, 7, 8, 9 and 13. The refusal row appears for status
     * 13 even when its reason is empty, and for the other statuses only when refuseReason is
     * non-empty. setBlowerOrderDetails hid both rows first, so any status outside this set keeps
     * them hidden.
     */
    private fun setRefundText(status: Int) {
        if (status == 6||status == 7||status == 8||status == 9||status == 13){
            mRefundLayout?.visibility = View.VISIBLE//退款原因
            mOrderRefund?.text = mOrderBean?.refundReason//设置退款原因
            if (status == 13||!TextUtils.isEmpty(mOrderBean?.refuseReason)){
                mRefuseLayout?.visibility = View.VISIBLE
                mOrderRefuse?.text = mOrderBean?.refuseReason//拒绝退款原因
            }
        }
    }

    /**
     * 取消计时器
     */
    private fun cancel() {
        // Does nothing when no timer exists; the field is then cleared so later calls find no
        // timer.
        timer?.cancel()
        timer = null
    }

    override fun onPause() {
        super.onPause()
        // Stopping the countdown here means no tick runs while the screen is hidden; onResume
        // refetches, and setTimes restarts the count from the server's new value.
        cancel()
    }

    /**
     * 申请退款
     */
    @TrackClick(eventName = "弹出退款确认框",value = R.id.rightText,location = "洗衣机订单详情")
    fun shareTo(view: View) {
        // Builds a two-item bottom menu, refund and cancel, and each item dismisses picMenu first.
        val menuList = java.util.ArrayList<BottomPopupMenu.TagAndEvent>()
        menuList.add(BottomPopupMenu.TagAndEvent("申请退款", object : View.OnClickListener {
            override fun onClick(v: View) {
                Tracker.getInstance(applicationContext).trackMethodInvoke(TITLE, "申请退款")
                picMenu.dismiss()
                // A status 3 order must be confirmed in a non-cancelable dialog before the refund
                // check runs; for any other status the check runs at once.
                if (mOrderBean != null && mOrderBean!!.status == 3) {//如果是已支付的特殊显示
                    AlertDialog.Builder(this@OrderDetails2Activity).setCancelable(false).setTitle(R.string.tip_title)
                            .setMessage(R.string.tip_return)
                            .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "关闭退款确认框")
                                    dialog.cancel()
                                }
                            }).setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.cancel()
                                    checkRefundOreder()
                                }
                            }).create().show()
                } else {
                    checkRefundOreder()

                }
            }
        }))
        menuList.add(BottomPopupMenu.TagAndEvent(stringRes(R.string.cancel), object : View.OnClickListener {
            override fun onClick(v: View) {
                picMenu.dismiss()
            }
        }))
        // picMenu is assigned here, before any item can be tapped, so the handlers above can
        // dismiss it.
        picMenu = BottomPopupMenu.showMenu(this, mContentView, menuList)
        picMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        picMenu.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)
    }

    internal fun checkRefundOreder() {
        // Calls refundCheck with the order id read again from the launch intent. On code 1000 it
        // opens RefundActivity for the same id with isHasImage set to true; otherwise it shows the
        // server's message.
        var result = requestHttp(HttpApiService::class.java, "refundCheck", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(intent.getStringExtra("mOrderId"))) as Observable<HttpResult<*>>
        result.subscribe(object : HttpResultCall<HttpResult<*>>(this@OrderDetails2Activity, mProgressDialog) {
            override fun onCompleted(t: HttpResult<*>?) {
                // equals on a null code returns false, so a null result counts as a failure.
                if (t?.code.equals("1000")) {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("订单详情页", "调整退款界面")
                    val intent = Intent(this@OrderDetails2Activity, RefundActivity::class.java)
                    intent.putExtra("mOrderId", mOrderId)
                    intent.putExtra("isHasImage", true)
                    startActivity(intent)
                } else {
                    showToast(t?.message)
                }
            }
        })
    }

    /**
     * Type 0 writes the payment deadline text and type 1 the start deadline text. Any other type
     * still counts down and refetches at zero, but writes no text.
     */
    private fun setTimes(type: Int) {
        cancel()
        //预约启动后超过设定的时间未完成支付则取消设备预选状态
        if (mOrderBean!!.haomiao >= 100) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                /**剩余时间**/
                var lostTime =mOrderBean!!.haomiao
                override fun run() {
                    runOnUiThread(Runnable {
                        // Once less than 1000 ms remain, the bottom bar is hidden, the order is
                        // refetched and the timer stops. A starting value from 100 to 999 reaches
                        // this on the very first tick.
                        if (lostTime < 1000) {
                            mLayoutBottom?.visibility = View.GONE
                            getOrderDetails();//预约失败 重新请求数据
                            timer?.cancel()
                        } else {
                            lostTime -= 1000L
                            val format = SimpleDateFormat("mm:ss")
                            val content2 = "请在${format.format(lostTime)}内完成支付，\n否则将无法完成订单"
                            val content ="请在${format.format(lostTime)}内启动洗衣机，\n否则将取消设备预选状态"
                            when (type) {
                                0 -> {
                                    val formatRes = SpannableStringBuilder(content2)
                                    // Enlarges and colours the time between "在" and "内" in opaque
                                    // red. The same rule applies to type 1 below.
                                    formatRes.setSpan(TextAppearanceSpan(null,Typeface.NORMAL, dimenPx(R.dimen.text_size_30_px), ColorStateList.valueOf(Color.RED),null) , content2.indexOf("在")+1, content2.indexOf("内"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    mTime.setText(formatRes)
                                }
                                1 -> {
                                    val formatRes = SpannableStringBuilder(content)
                                    formatRes.setSpan(TextAppearanceSpan(null,Typeface.NORMAL, dimenPx(R.dimen.text_size_30_px), ColorStateList.valueOf(Color.RED),null) , content.indexOf("在")+1, content.indexOf("内"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    mTime.setText(formatRes)
                                }
                            }
                        }
                    })
                }
            }, 0, 1000)//每隔一秒执行
        }
    }

    /**
     * Without a current user this only opens LoginActivity and does not fetch; if a user is set by
     * the time the screen resumes again, the fetch runs then.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.CURRENT_USER==null){
            startActivity(Intent(applicationContext,LoginActivity::class.java))
        }else{
            getOrderDetails()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its TimerTask cannot post UI updates after destruction. It then
        // clears the handler, the button listeners and the receiver, and any exception from this
        // cleanup is caught and ignored.
        cancel()
        try {
            this@OrderDetails2Activity.mHandlerAlipay?.removeCallbacksAndMessages(null)
            this@OrderDetails2Activity.mHandlerAlipay=null
            mBtnOrderPay.setOnClickListener(null)
            mBtnStart.setOnClickListener(null)
            if (r != null) {
                unregisterReceiver(r)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Unregisters and clears the receiver, and then, in the finally block, always opens
     * PayResultActivity and finishes, even if unregistering throws. isSuccess is true only when
     * resultCode is 0. The order's id, orderFrom and spend are passed under the keys shown, so
     * mOrderBean must be set.
     */
    private fun doPayResult(resultCode: Int) {
        try {
            if (r != null) {
                unregisterReceiver(r)
            }
            r = null
        } finally {
            with(Intent(this@OrderDetails2Activity,PayResultActivity::class.java)){
                putExtra("isSuccess", resultCode == 0)
                putExtra("orderId", mOrderBean!!.id)
                putExtra("oderFrom", mOrderBean!!.orderFrom)
                putExtra("money", mOrderBean!!.spend)
                this@OrderDetails2Activity.startActivity(this)
                this@OrderDetails2Activity.finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a SCORE_PAY request that returned RESULT_OK is handled here. data must be non-null,
        // and a missing payCode defaults to 0, which doPayResult reports as success.
        if (requestCode === Constants.SCORE_PAY&&resultCode === Activity.RESULT_OK) {
            doPayResult(data!!.getIntExtra("payCode", 0))
        }

    }

    companion object {
        /**
         * Set as the screen title in onCreate and used as the tracking page name in shareTo.
         */
        private var TITLE = "订单详情"
    }

}
