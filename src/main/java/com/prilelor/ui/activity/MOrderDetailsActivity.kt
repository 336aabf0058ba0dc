/*
 * Shows one order's details and drives its actions: paying, cancelling, starting a device,
 * reservations and refunds. onCreate fills the header from intent extras and records touch points
 * on the ad area. onResume and pull-to-refresh ask the presenter for the order, and the presenter
 * answers through the contract callbacks setOrder and onOrderActionResult. setOrder rebuilds the
 * status text, refund rows, password card, bottom buttons, countdown timer and ad loading for the
 * current status. Shared state (orderBean, hasImage, needRefresh, timer, popupMenu) is replaced on
 * every setOrder, and setOrder must run before any handler that dereferences orderBean with !!.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaeger.library.StatusBarUtil
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ex.StatusErrorException
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.AdsDto
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.adapter.ImageAdapter
import com.prilelor.ui.contract.OrderDetailsContract
import com.prilelor.ui.presenter.OrderDetailsPresenter
import com.prilelor.ui.widget.BottomPayMenu
import com.prilelor.ui.widget.NoDoubleOnclickLister
import com.prilelor.ui.widget.NoScrollGridView
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatDotDateTime
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.getColorById
import com.prilelor.utils.getResString
import com.prilelor.utils.getStringFormatted
import com.prilelor.utils.sp2px
import com.prilelor.utils.md5Hex
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu
import rx.Observable
import rx.Subscription
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Layout(R.layout.activity_order_details)
@SuppressLint("NonConstantResourceId", "ClickableViewAccessibility")
class MOrderDetailsActivity :
    BaseMvpActivity1<OrderDetailsContract.View, OrderDetailsPresenter>(),
    OrderDetailsContract.View,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds click-tracking values. Size and coordinate keys start at -999 until a touch on the ad
     * container overwrites them. __TS__ is taken once, when the activity object is built, and is
     * not updated later in this class. onCreate adds __REQ_WIDTH__ and __REQ_HEIGHT__. Its
     * internal visibility lets other code in the module read the map, but no read appears in this
     * class.
     */
    internal val trackParams: HashMap<String, String> = hashMapOf(
        "__TS__" to System.currentTimeMillis().toString() ,
        "__WIDTH__" to "-999" ,
        "__HEIGHT__" to "-999" ,
        "__DOWN_X__" to "-999" ,
        "__DOWN_Y__" to "-999" ,
        "__UP_X__" to "-999" ,
        "__UP_Y__" to "-999" ,
    )

    /**
     * Null until the first setOrder. Most click handlers dereference it with !!, so they only work
     * once an order has been delivered.
     */
    internal var orderBean: OrderBean? = null
    /**
     * Read from the "mOrderId" extra. When it is null, onResume, onRefresh and the start and
     * refund actions quietly do nothing.
     */
    internal var orderId: String? = null
    /**
     * Sent as part of the isHasImage extra to RefundActivity. Only deviceType 1 orders change it
     * in setOrder; other device types keep whatever value it held before.
     */
    private var hasImage = false
    /**
     * Assigned in onCreate, so touching it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var adContainer: RelativeLayout
    internal var adDto: AdDto? = null
    /**
     * Set by the mStartLayout click. The next setOrder sees it, schedules one more refresh 500 ms
     * later, and then clears it so the chain stops.
     */
    internal var needRefresh = false

    @ViewIn(R.id.use_device_type)
    private var deviceTypeText: TextView? = null

    @ViewIn(R.id.order_detail_state_iv)
    private var statusIcon: ImageView? = null

    @ViewIn(R.id.order_detail_state_tv)
    private var statusText: TextView? = null

    @ViewIn(R.id.order_detail_author_code)
    private var authorCodeText: TextView? = null

    /**
     * Only device types 3, 4 and 9 reveal the password card. Other types never hide it here, so it
     * keeps its layout default. The cast of the grandparent view throws if the card is not exactly
     * two levels above the text view.
     */
    private fun setAuthorViews(deviceType: Int) {// 3、4、9 类设备显示密码卡片
        if (deviceType == 3 || deviceType == 4 || deviceType == 9) {
            authorCodeText?.apply {
                text = orderBean?.drierPassword
                (parent.parent as CardView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs only for statuses 6, 7, 8, 9 and 13, and shows the refund reason for them.
     */
    private fun setRefundText(status: Int) {//设置退款描述
        if (status == 6 || status == 7 || status == 8 || status == 9 || status == 13) {
            findViewById<TextView>(R.id.mOrderRefund_desc)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.mOrderRefund)?.apply {
                visibility = View.VISIBLE
                text = orderBean?.refundReason
            }
            // The refuse text is filled for status 13 or whenever a refuse reason exists, for
            // example status 8 with a non-empty refuseReason.
            if (status == 13 || !TextUtils.isEmpty(orderBean?.refuseReason)) {
                findViewById<TextView>(R.id.mOrderRefund_desc)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.mOrderRefund)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.mOrderRefuse)?.text = orderBean?.refuseReason
            }
        }
    }

    /**
     * Keeps at most one countdown. Any running timer is cancelled first, then a CountdownTask is
     * scheduled at once and every 1000 ms. A haomiao below 100 leaves no timer running at all. The
     * type argument is 0 for statuses 1 and 2 and 1 for status 3.
     */
    private fun setTimes(type: Int) {
        cancelTimers()
        if (orderBean!!.haomiao < 100) return
        timer = Timer()
        timer!!.schedule(CountdownTask(this@MOrderDetailsActivity, type), 0, 1000)
    }

    /**
     * setTimes builds a fresh Timer each time because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    internal var timer: Timer? = null
    private var subscription: Subscription? = null

    /**
     * The header is filled from extras before the order arrives, then overwritten by setOrder. The
     * deviceType extra defaults to "1", and toInt throws on text that is not a number.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setColor(this, getColorById(R.color.order_detail_background))
        setCustomTitle("订单详情")
        orderId = intent.getStringExtra("mOrderId")
        var tempType = intent.getStringExtra("deviceType") ?: "1"
        deviceTypeText?.text = getDeviceTypeDescription(tempType.toInt())
        // baseName and productName are joined with no separator, so "A" and "B" give "AB".
        findViewById<TextView>(R.id.mOrderAddress).text = String.format(
            "%s%s",
            intent.getStringExtra("baseName"),
            intent.getStringExtra("productName")
        )
        findViewById<TextView>(R.id.mOrderTime).text =
            formatDotDateTime(intent.getLongExtra("createTime", 0))
        findViewById<TextView>(R.id.mOrderNum).text = intent.getStringExtra("orderNo")

        // The ad container starts hidden and is looked up once. The image click listener receives
        // this activity.
        adContainer = findViewById(R.id.activity_order_detail_adslayout)
        findViewById<SwipeRefreshLayout>(R.id.order_details_rootview).setOnRefreshListener(this)
        adContainer.visibility = View.GONE
        adContainer.findViewById<ImageView>(R.id.banner_ssp_image)
            .setOnClickListener(AdImageClickListener(this))

        // Records view-local coordinates as whole pixels for the tracking map. Returning false
        // leaves the event unconsumed, so normal touch handling carries on.
        adContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        trackParams["__DOWN_X__"] = event.x.toInt().toString()
                        trackParams["__DOWN_Y__"] = event.y.toInt().toString()
                    }
                    MotionEvent.ACTION_UP -> {
                        trackParams["__UP_X__"] = event.x.toInt().toString()
                        trackParams["__UP_Y__"] = event.y.toInt().toString()
                    }
                }
                return false
            }
        })
        // These are full display sizes in pixels, not the container's size.
        trackParams["__REQ_WIDTH__"] = resources.displayMetrics.widthPixels.toString()
        trackParams["__REQ_HEIGHT__"] = resources.displayMetrics.heightPixels.toString()
    }

    /**
     * Called with fresh order data. It first stops the pull-to-refresh spinner, then rebuilds
     * every status-dependent view from scratch.
     */
    override fun setOrder(data: OrderBean) {
        findViewById<SwipeRefreshLayout>(R.id.order_details_rootview).apply {
            if (isRefreshing) {
                isRefreshing = false
            }
        }
        // The TimerTask runs on a background thread, so it cancels its own Timer and hops to the
        // UI thread before touching views. onRefresh there reloads the order, which calls setOrder
        // again with needRefresh already false.
        if (needRefresh) {
            val refreshTimer = Timer()
            refreshTimer.schedule(object : TimerTask() {
                override fun run() {
                    refreshTimer.cancel()
                    runOnUiThread {
                        findViewById<SwipeRefreshLayout>(R.id.order_details_rootview).apply {
                            isRefreshing = true
                            onRefresh()
                            needRefresh = false
                        }
                    }
                }
            }, 500)
        }
        // orderBean must be assigned before showPayMenuIfNeeded, which reads it with !!.
        orderBean = data
        // The "topay" extra is not cleared here, so every setOrder while it is 1 opens the pay
        // menu again.
        showPayMenuIfNeeded()
        // Stops the previous countdown so only the status branches below can start a new one.
        cancelTimers()
        if (orderBean?.isRefund == 1) {
            setShowImpSummit(ContextCompat.getDrawable(this, R.drawable.more_icon))
        } else {
            setShowSubmit("")
        }
        Logcat.logWithDefaultTag("mOrderBean?.deviceType == 1 -->  ${orderBean?.deviceType == 1}")
        // Resets hasImage only for deviceType 1. The status branches below may set it back to
        // true.
        if (orderBean?.deviceType == 1) {
            hasImage = false
        }
        // The !! throws if setOrder ran with a null orderBean, which cannot happen right after the
        // assignment above.
        orderBean!!.deviceType?.let { deviceTypeText?.text = getDeviceTypeDescription(it) }
        findViewById<TextView>(R.id.mOrderAddress)?.text = orderBean?.baseName
        findViewById<TextView>(R.id.mOrderPrice)?.text = String.format(
            resources.getString(R.string.order_price),
            PhoneUtil.formatMoney(orderBean?.spend)
        )
        findViewById<TextView>(R.id.mOrderNum)?.text = orderBean?.orderNo
        findViewById<TextView>(R.id.mOrderTime)?.text =
            orderBean?.let { formatDateTime(it.createTime) }
        // Hides the start row, image grid and refund rows on every rebuild. This stops a reload
        // after a status change from leaving rows from the old status on screen.
        setViewsVisibility(
            View.GONE,
            findViewById(R.id.mStartLayout),
            findViewById(R.id.imageList),
            findViewById(R.id.mOrderRefund_desc),
            findViewById(R.id.mOrderRefund),
            findViewById<TextView>(R.id.mOrderRefund_desc),
            findViewById<TextView>(R.id.mOrderRefund)
        )
        val status = orderBean?.status
        Logcat.logWithDefaultTag("MOrderDetailsActivity --> doOrderBean --> status = $status")
        // Refund images appear only for statuses 6, 7 and 13 with a non-null list. Each url is
        // read with !!, so a null url throws.
        if (orderBean?.refundImages != null && (status == 6 || status == 7 || status == 13)) {
            findViewById<NoScrollGridView<String>>(R.id.imageList).visibility =
                if (orderBean?.refundImages?.size!! > 0) View.VISIBLE else View.GONE
            val imagePaths = ArrayList<String>()
            orderBean?.refundImages?.forEach { item -> imagePaths.add(item.url!!) }
            findViewById<NoScrollGridView<String>>(R.id.imageList).adapter =
                ImageAdapter(
                    this,
                    imagePaths,
                    ImageLoader.with(this)
                ).setMaxCount(imagePaths.size)
            // The click opens PhotoWallsActivity with the whole path list and the tapped index,
            // for example index 2 for the third picture.
            findViewById<NoScrollGridView<String>>(R.id.imageList)?.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    startActivity(
                        Intent(applicationContext, PhotoWallsActivity::class.java)
                            .putExtra("list", imagePaths)
                            .putExtra("index", position)
                    )
                }
        }
        // Ads are refreshed before the status switch. Null statuses skip both.
        if (status != null) {
            refreshAdState(status)
        }
        // Sets a default icon and color that the branches below then override.
        statusIcon?.setImageResource(R.drawable.icon_ordered)
        statusText?.setTextColor(getColorById(R.color.pay_text))
        // Any status not listed here leaves the text from the last rebuild in place.
        when (status) {
            0 -> setStatusText(R.string.no_order, Color.parseColor("#6684EA"))
            1 -> setStatusText(R.string.nopay_order, Color.parseColor("#F12626"))
            2 -> setStatusText(R.string.payFault_order, Color.parseColor("#999999"))
            3 -> {
                // Order origin 1 and 2 use fixed string resources. Any other origin shows the
                // server's washStatusString unchanged.
                when (orderBean!!.orderFrom) {
                    1 -> {
                        setStatusText(R.string.timeout_order, Color.parseColor("#08c847"))
                    }
                    2 -> {
                        statusIcon?.setImageResource(R.drawable.icon_ordered)
                        setStatusText(R.string.timeout2_order, Color.parseColor("#08c847"))
                    }
                    else -> statusText!!.text = orderBean!!.washStatusString
                }
                // hasImage depends on the displayed text equalling the literal "进行中". Changing a
                // string resource or the server text changes what is sent to RefundActivity.
                if (orderBean?.deviceType == 1) {
                    hasImage = statusText?.text.toString().equals("进行中")
                }
            }
            4 -> {
                statusText!!.text = orderBean!!.washStatusString
                if (orderBean?.deviceType == 1) {
                    hasImage = statusText?.text.toString().equals("进行中")
                }
            }
            // Finished orders on device types other than 1 get the title action icon. deviceType 1
            // instead marks hasImage.
            5 -> {
                setStatusText(R.string.finished_order, Color.parseColor("#999999"))
                statusIcon?.setImageResource(R.drawable.mode_item_selected)
                if (orderBean?.deviceType != 1) {
                    setShowImpSummit(ContextCompat.getDrawable(this, R.drawable.more_icon))
                } else {
                    hasImage = true
                }
            }
            6,
            7 -> {  //退款中
                setStatusText(R.string.refunding_order, Color.parseColor("#6684EA"))
                // The !! is safe because this branch only matches a non-null status.
                setRefundText(status!!)
            }
            8 -> {  //退款失败
                setStatusText(R.string.refundFault_order, Color.parseColor("#6684EA"))
                setRefundText(status!!)
            }
            9 -> {  //已退款
                setStatusText(R.string.refunded_order, Color.parseColor("#999999"))
                setRefundText(status!!)
            }
            13 -> { //正在处理退款
                setStatusText(R.string.onrefund_order, Color.parseColor("#6684EA"))
                setRefundText(status!!)
                if (orderBean?.deviceType == 1) {
                    hasImage = true
                }
            }
            10 -> setStatusText(R.string.timeout3_order, Color.parseColor("#999999"))
            11 -> setStatusText(R.string.pay_timeout_order, Color.parseColor("#999999"))
            12 -> setStatusText(R.string.canceled_order, Color.parseColor("#999999"))
        }
        // The !! throws when the order has no deviceType.
        val deviceType = orderBean?.deviceType
        setAuthorViews(deviceType!!)
        // The bottom bar depends on status groups. 0, 6, 7, 9, 11 and 12 hide both buttons. 1 and
        // 2 show pay and cancel with countdown type 0. 3 shows start with countdown type 1. 4, 5,
        // 8, 10 and 13 show timing rows and a back-to-main action. Any other status leaves the bar
        // untouched.
        if (status == 0 ||
            status == 6 ||
            status == 7 ||
            status == 9 ||
            status == 11 ||
            status == 12
        ) {
            val time = findViewById<TextView>(R.id.mTime)
            val button = findViewById<Button>(R.id.mBtnStart)
            setViewsVisibility(View.GONE, time, button)
            val back = findViewById<Button>(R.id.mBtnOrderPay)
            back.visibility = View.GONE
            back.setText(R.string.back_main)
            // Finishes before starting Main2Activity, so this details screen leaves the back
            // stack.
            back.setOnClickListener {
                finish()
                startActivity(
                    Intent(applicationContext, Main2Activity::class.java)
                )
            }

        } else if (status == 1 || status == 2) {
            val pay = findViewById<Button>(R.id.mBtnOrderPay)
            val cancel = findViewById<Button>(R.id.mBtnStart)
            setViewsVisibility(View.VISIBLE, pay, cancel)
            pay.apply {
                // Status 2 hides the pay button but keeps cancel visible.
                visibility = if (status == 2) View.GONE else View.VISIBLE
                text = "付款"
            }
            cancel.setText(R.string.cancel)
            setTimes(0)
            // Builds the pay menu from the current order. A StatusErrorException shows a toast and
            // reloads the order, so the screen shows the status that caused the error.
            findViewById<Button>(R.id.mBtnOrderPay).setOnClickListener(object :
                    NoDoubleOnclickLister(2) {
                    override fun onNoDoubleClick(v: View) {
                        val menu = BottomPayMenu(orderBean!!.orderFrom)
                        menu.setOrderBean(orderBean)
                        menu.setCancel(true)
                        menu.setCheckOrder(orderBean != null && orderBean?.processType == 1)
                        try {
                            menu.showMenu(this@MOrderDetailsActivity, rootView!!)
                        } catch (e: StatusErrorException) {
                            Toast.makeText(
                                AppApplication.INSTANCE,
                                R.string.pay_requst_falite,
                                Toast.LENGTH_SHORT
                            ).show()
                            if (orderId != null)
                                presenter.getOrderBean(orderId!!)
                            e.printStackTrace()
                        }
                    }
                })
            // status is captured when setOrder runs, not when the click happens. Cancelling sends
            // the user id, order number and orderId to the presenter, and orderBean!! and
            // orderId!! must both be set.
            findViewById<Button>(R.id.mBtnStart)
                .setOnClickListener(object : NoDoubleOnclickLister(2) {
                    override fun onNoDoubleClick(v: View) {
                        when (status) {
                            1,
                            2 -> { //取消
                                Tracker.getInstance(applicationContext)
                                    .trackMethodInvoke("订单详情页", "取消订单")
                                presenter?.cancelOrder(
                                    Preferences.getInstance().getUserId(),
                                    orderBean!!.orderNo,
                                    orderId!!
                                )
                            }
                            else -> finish()
                        }
                    }
                })
        } else if (status == 3) {
            // Status 3 turns the pay button into a start-now button and starts countdown type 1.
            setViewsVisibility(View.GONE, findViewById<Button>(R.id.mBtnStart))
            findViewById<Button>(R.id.mBtnOrderPay).also {
                it.visibility = View.VISIBLE
                it.setText(R.string.start_liji)
                setTimes(1)
                it.setOnClickListener(object : NoDoubleOnclickLister(2) {
                    override fun onNoDoubleClick(v: View) {
                        orderId?.let { id ->
                            presenter.startDevice(id, Preferences.getInstance().getUserId())
                        }
                    }
                })
            }
        } else if (status == 8 || status == 13 || status == 5 || status == 10 || status == 4) {
            // For processType 1 the remaining time is shown, and timeLong falls back to "0" when
            // it is empty.
            if (status == 4 && orderBean?.processType == 1) {
                setViewsVisibility(View.VISIBLE, findViewById<TextView>(R.id.mTime))
                val time = if (CommentUtils.isNotEmpty(orderBean?.timeLong)) orderBean!!.timeLong else "0"
                val ts: String = getStringFormatted(R.string.tttt, time)
                //时间处理
                val builder = SpannableStringBuilder(ts)
                // Enlarges the text to 22sp and colors it red, from just after the first "计" up to
                // "后", or to the end when "后" is absent. For "ab计15后cd", "计" is at index 2, so the
                // span runs from 3 to 5 and covers "15". If "计" is missing, indexOf gives -1 and
                // the span starts at 0.
                builder.setSpan(
                    TextAppearanceSpan(
                        null, 0, sp2px(22f).toInt(),
                        ColorStateList.valueOf(getColorById(R.color.color_red)), null
                    ),
                    ts.indexOf("计") + 1,
                    if (ts.indexOf("后") == -1) ts.length else ts.indexOf("后"),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                findViewById<TextView>(R.id.mTime).text = builder
                setViewsVisibility(View.GONE, findViewById<LinearLayout>(R.id.mStartLayout))
                // Wash statuses 0 and 1 swap the timer for the start button wired by
                // bindStartClick.
                if (orderBean?.washStatus == 0 || orderBean?.washStatus == 1) {
                    findViewById<TextView>(R.id.mTime).apply {
                        text = ""
                        visibility = View.GONE
                    }
                    bindStartClick()
                }
            } else if (status == 4) {
                if (orderBean?.processType != 1) {
                    val time = findViewById<TextView>(R.id.mTime)!!
                    time.visibility = View.VISIBLE
                    val ts: String = getStringFormatted(
                        R.string.tttt,
                        if (CommentUtils.isNotEmpty(orderBean?.timeLong)) orderBean!!.timeLong else "0"
                    )
                    //时间处理
                    val builder = SpannableStringBuilder(ts)
                    builder.setSpan(
                        TextAppearanceSpan(
                            null, 0, sp2px(22f).toInt(),
                            ColorStateList.valueOf(getColorById(R.color.color_red)), null
                        ),
                        ts.indexOf("计") + 1, ts.indexOf("后"),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    time.text = builder
                }
            } else {
                setViewsVisibility(View.GONE, findViewById<TextView>(R.id.mTime))
            }
            // Common to the whole group: the secondary button is hidden, and the primary one gets
            // a back-to-main handler that starts Main2Activity and finishes.
            setViewsVisibility(View.GONE, findViewById<Button>(R.id.mBtnStart))
            findViewById<Button>(R.id.mBtnOrderPay).apply {
                visibility = View.GONE
                setText(R.string.back_main)
                setOnClickListener(object : NoDoubleOnclickLister() {
                    override fun onNoDoubleClick(v: View) {
                        Tracker.getInstance(applicationContext)
                            .trackMethodInvoke("订单详情页", getResString(R.string.back_main))
                        startActivity(Intent(applicationContext, Main2Activity::class.java))
                        finish()
                    }
                })
            }
            // Shows the spinner and reloads at once, then sets needRefresh so the next setOrder
            // triggers a second reload after 500 ms. That second reload picks up the state after
            // the presenter action. Status 4 starts a reservation with orderNo!! and orderId!!.
            findViewById<LinearLayout>(R.id.mStartLayout).setOnClickListener {
                findViewById<SwipeRefreshLayout>(R.id.order_details_rootview).isRefreshing = true
                onRefresh()
                needRefresh = true
                when (status) {
                    4 -> presenter.startReservation(
                        orderBean?.orderNo!!,
                        orderId!!,
                        Preferences.getInstance().getUserId()
                    )
                    3 -> orderId?.let {
                        presenter.startDevice(it, Preferences.getInstance().getUserId())
                    }
                    else -> Logcat.logWithDefaultTag("others")
                }
            }
            // The start row is shown only for status 4 with wash status 0 or 1, after the generic
            // hiding above.
            if (status == 4 && (orderBean?.washStatus == 0 || orderBean?.washStatus == 1)) {
                setViewsVisibility(View.VISIBLE, findViewById<LinearLayout>(R.id.mStartLayout))
            }
        }
    }

    /**
     * Opens the pay menu right away when the screen was opened with "topay" set to 1. It needs
     * orderBean, so it is only called from setOrder.
     */
    fun showPayMenuIfNeeded() {
        //跳转过来的时候直接显示支付菜单
        if (intent.getIntExtra("topay", 0) == 1) {
            val menu = BottomPayMenu(orderBean!!.orderFrom)
            menu.setOrderBean(orderBean)
            menu.setCancel(true)
            menu.setCheckOrder(orderBean != null && orderBean?.processType == 1)
            try {
                menu.showMenu(this, rootView!!)
            } catch (e: StatusErrorException) {
                Toast.makeText(
                    AppApplication.INSTANCE,
                    R.string.pay_requst_falite,
                    Toast.LENGTH_SHORT
                ).show()
                e.printStackTrace()
            }
        }
    }

    /**
     * Safe to call repeatedly. timer is nulled so setTimes always builds a new Timer.
     */
    fun cancelTimers() {
        timer?.cancel()
        timer = null
        subscription?.apply { if (isUnsubscribed) unsubscribe() }
    }

    /**
     * Stops the countdown so its task no longer runs after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTimers()
    }

    /**
     * Stops the countdown while in the background. onResume reloads the order, and the resulting
     * setOrder restarts it.
     */
    override fun onPause() {
        super.onPause()
        cancelTimers()
    }

    /**
     * Without a logged-in user this opens LoginActivity instead of reloading.
     */
    override fun onRefresh() {//刷新订单详情页面
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
        } else {
            findViewById<SwipeRefreshLayout>(R.id.order_details_rootview).isRefreshing = true
            orderId?.apply { presenter.getOrderBean(this) }
        }
    }

    /**
     * Reloads on every return to the foreground, so changes made on other screens (payment,
     * refund) show up here.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
        } else {
            orderId?.apply { presenter.getOrderBean(this) }
        }
    }

    /**
     * Offers a refund item and a cancel item. For status 3 a non-cancelable confirm dialog must be
     * accepted before presenter.checkRefund runs. Any other status, or a missing order, calls
     * checkRefund directly.
     */
    @TrackClick(eventName = "弹出退款确认框", location = "订单详情", value = R.id.comment_img)
    fun showRefundMenu(view: View) {
        val sheetItemEvent1 =
            BottomPopupMenu.TagAndEvent("申请退款") {
                Tracker.getInstance(applicationContext)
                    .trackMethodInvoke("订单详情", "申请退款")
                popupMenu?.dismiss()
                if (orderBean != null) {
                    if (orderBean!!.status == 3) {
                        AlertDialog.Builder(this@MOrderDetailsActivity)
                            .setCancelable(false)
                            .setTitle(R.string.tip_title)
                            .setMessage(R.string.tip_return)
                            .setNegativeButton(
                                R.string.cancel
                            ) { dialog, which ->
                                Tracker.getInstance(applicationContext)
                                    .trackMethodInvoke("订单详情页", "关闭退款确认框")
                                dialog.cancel()
                            }.setPositiveButton(
                                R.string.sure
                            ) { dialog, which ->
                                dialog.cancel()
                                orderId?.apply {
                                    presenter.checkRefund(
                                        this
                                    )
                                }
                            }.create().show()
                        // Leaves the lambda so that checkRefund only runs from the dialog's
                        // positive button.
                        return@TagAndEvent
                    } else {
                        orderId?.apply { presenter.checkRefund(this) }
                    }
                } else {
                    orderId?.apply { presenter.checkRefund(this) }
                }
            }
        // Any failure while building or showing the menu is only printed, and the screen stays as
        // it was.
        try {
            val menuItems = arrayListOf(
                sheetItemEvent1,
                BottomPopupMenu.TagAndEvent(getResString(R.string.cancel)) {
                    popupMenu!!.dismiss()
                }
            )
            // Kept in the popupMenu field because both item lambdas read it when clicked in order
            // to dismiss the menu.
            popupMenu = BottomPopupMenu.showMenu(this, rootView, menuItems)
            popupMenu!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            popupMenu!!.showAtLocation(
                rootView,
                Gravity.BOTTOM, 0, 0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var popupMenu: BottomPopupMenu? = null

    /**
     * A code of exactly "1000" opens RefundActivity. isHasImage is true when the order is missing,
     * its processType is not 1, or hasImage is set. For example, processType 1 on a finished
     * deviceType 1 order gives true, while processType 1 with hasImage false gives false. Other
     * codes only toast the message, and a null result is ignored.
     */
    override fun onOrderActionResult(data: HttpResult<Any>?) {
        if (data?.code == "1000") {
            Tracker.getInstance(applicationContext)
                .trackMethodInvoke("订单详情页", "调整退款界面")
            startActivity(
                Intent(applicationContext, RefundActivity::class.java)
                    .putExtra("mOrderId", orderId)
                    .putExtra("isHasImage", orderBean == null || orderBean!!.processType != 1 || hasImage)
            )
        } else if (data != null) {
            data.message?.let {
                Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the start row and its text, and ties the text's click to presenter.startDevice with
     * the stored user id.
     */
    fun bindStartClick() {
        setViewsVisibility(
            View.VISIBLE,
            findViewById<LinearLayout>(R.id.mStartLayout),
            findViewById<TextView>(R.id.start)
        )
        findViewById<TextView>(R.id.start)?.setOnClickListener {
            orderId?.apply {
                presenter.startDevice(this, Preferences.getInstance().getUserId())
            }
        }
    }

    override fun setAds(data: AdsDto?) {
    }

    /**
     * Requests an SSP ad. The two arrays list the 24 parameter types and 24 values in the same
     * order, so adding or moving a parameter means editing both arrays identically.
     * Int::class.java is the primitive int type. The cast result is subscribed with
     * AdDataResultCall, and the Subscription is handed to presenter.addSubscription.
     */
    fun getAdData(
        s: String,
        pgn: String,
        appname: String,
        appVersion: String,
        c2s: Int,
        ct: Int,
        ca: Int,
        devt: Int,
        ot: Int,
        ov: String,
        bd: String,
        model: String,
        ua: String,
        mac: String,
        imei: String,
        imeiMd5: String,
        oaid: String,
        androidId: String,
        w: Int,
        h: Int,
        ppi: Int,
        width: Int,
        height: Int,
        v: String
    ) {
        Logcat.logWithDefaultTag("MOrderDetailsActivity --> getAdData")
        presenter.addSubscription(
            (HttpManage.invokeApi(
                HttpApiService::class.java,
                "showAD",
                arrayOf(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    String::class.java
                ),
                arrayOf(
                    s,
                    pgn,
                    appname,
                    appVersion,
                    c2s,
                    ct,
                    ca,
                    devt,
                    ot,
                    ov,
                    bd,
                    model,
                    ua,
                    mac,
                    imei,
                    imeiMd5,
                    oaid,
                    androidId,
                    w,
                    h,
                    ppi,
                    width,
                    height,
                    v
                )
            ) as Observable<HttpResult<SspAdDto>>).subscribe(AdDataResultCall(this))
        )
    }

    /**
     * Only requests an ad when the "TYPE_5" preference is true and "SSP_INDEX_ORDER_DETAIL" holds
     * a non-empty value. The request itself uses sIdOfAd. It gathers app, network, OS, screen and
     * device identifiers into the fields getAdData expects.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun loadSspAd(sIdOfAd: String) {
        Logcat.logWithDefaultTag("MOrderDetailsActivity --> getInfo")
        val switchId = Preferences.getInstance().getString2("SSP_INDEX_ORDER_DETAIL", "")
        if (Preferences.getInstance().getBoolean("TYPE_5", false)) {
            if (switchId.isEmpty()) return
            val app = AppApplication.INSTANCE
            val pgn = app.packageName
            val appname = app.resources.getString(R.string.app_name)
            val appVersion = "3.1.7"
            val c2s = 1
            val ct = CommentUtils.getCT()
            val ca = CommentUtils.getNetOperator()
            val devt = 1
            val ot = 2
            val ov = Build.VERSION.RELEASE
            val bd = Build.MANUFACTURER ?: ""
            // The model name is URL-encoded as UTF-8 before sending, and the MAC text below is
            // upper-cased.
            val model = URLEncoder.encode(Build.MODEL, "UTF-8") ?: ""
            val ua = AppApplication.user_Agent
            val androidId = AppApplication.SSP_AAID ?: ""
            val imei = AppApplication.imei ?: ""
            val imeiMd5 = imei.md5Hex()
            val oaid = AppApplication.SSP_OAID ?: ""
            val wm = app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val mac = wm.connectionInfo.macAddress.uppercase()
            // w, h and ppi come from the real display metrics, while width and height are fixed at
            // 720 and 1280.
            val w = app.applicationContext.resources.displayMetrics.widthPixels
            val h = app.applicationContext.resources.displayMetrics.heightPixels
            val ppi = app.applicationContext.resources.displayMetrics.densityDpi
            val width = 720
            val height = 1280
            val v = "1.2"
            // GlobalScope.launch with no dispatcher runs getAdData on Dispatchers.Default, not on
            // the UI thread.
            GlobalScope.launch {
                getAdData(
                    sIdOfAd,
                    pgn,
                    appname,
                    appVersion,
                    c2s,
                    ct,
                    ca,
                    devt,
                    ot,
                    ov,
                    bd,
                    model,
                    ua,
                    mac,
                    imei,
                    imeiMd5,
                    oaid,
                    androidId,
                    w,
                    h,
                    ppi,
                    width,
                    height,
                    v
                )
            }
        }
    }

    /**
     * SCORE_PAY results count only with RESULT_OK, while request code 12808 counts whenever data
     * is present. In both cases a missing payCode reads as 0, which openPayResult treats as
     * success.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) { 
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.SCORE_PAY) {
            if (resultCode == Activity.RESULT_OK) openPayResult(
                data?.getIntExtra("payCode", 0) ?: 0
            )
        } else if (requestCode == 12808) {
            if (data != null) {
                openPayResult(data.getIntExtra("payCode", 0))
            }
        }
    }

    /*****   刷新广告位等     */
    fun refreshAdState(status: Int) {
        var needSwipeRefresh =
            !(status == 5 || status == 1 || status == 9)
        setViewsVisibility(if (needSwipeRefresh) View.VISIBLE else View.GONE)
        if (needSwipeRefresh) {
            presenter.loadAds(3)
            loadSspAd("11273")
        }
        UUID.randomUUID()
    }

    /**
     * payCode 0 means success. The extras copy the order's id, origin (under the key "oderFrom")
     * and amount. Finishing afterwards keeps this screen out of the back stack.
     */
    fun openPayResult(payCode: Int) {
        val intent = Intent(this, PayResultActivity::class.java)
        intent.putExtra("isSuccess", payCode == 0)
        intent.putExtra("orderId", orderBean?.id)
        intent.putExtra("oderFrom", orderBean?.orderFrom)
        intent.putExtra("money", orderBean?.spend)
        startActivity(intent)
        finish()
    }

    /**
     * Applies one visibility value to each given view. With no views it does nothing.
     */
    fun setViewsVisibility(visibility: Int, vararg views: View) {
        for (item in views) {
            item.visibility = visibility
        }
    }

    /**
     * str is a string resource id and color an ARGB int, for example Color.parseColor("#999999").
     */
    fun setStatusText(str: Int, color: Int) {//设置订单状态文字
        statusText?.setText(str)
        statusText?.setTextColor(color)
    }
}
