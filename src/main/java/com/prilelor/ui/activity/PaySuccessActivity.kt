/*
 * Shows the payment-result screen for one order: the price, an optional advert and a route into
 * the order details screen. onCreate and a successful status check both call initView. initView
 * either shows an advert, from a saved JSON response or a fresh bid request, or calls
 * hideAdAfterDelay, whose timer calls onLook after three seconds. A payment result from
 * onActivityResult starts getOrderDetails polling, which retries through checkQueryTimeout for up
 * to five seconds. onLook opens the details screen only for a settled order; otherwise
 * getOrderDetails2 refreshes the order and calls onLook again when it qualifies. order, the
 * tracking map and the pending timer are shared across these callbacks.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.http.HttpResultCall3
import com.prilelor.model.dto.AdObject
import com.prilelor.model.dto.App
import com.prilelor.model.dto.BidRequest
import com.prilelor.model.dto.Device
import com.prilelor.model.dto.Imp
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.SspAdDto3
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.listener.handleAdObjectClick
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.view.RoundImageView
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.DeviceUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.NetworkUtil
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.md5Hex
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 支付成功查询界面
 */
@Layout(R.layout.activity_pay_success)
@SuppressLint("NonConstantResourceId")
class PaySuccessActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(),
    ActivityCantract.View {

    private val tag = "PaySuccessActivity"

    /**
     * Comes from the "mOrderId" extra, is read again on every initView, and is passed to the
     * details screen. Both order queries stop at an error dialog when it is empty.
     */
    private var orderId = ""
    /**
     * Holds the latest order from either query. It stays null until a response with data arrives,
     * and onLook treats null as an order that is not ready.
     */
    private var order: OrderBean? = null
    private var moneyStr: String = ""

    @ViewIn(R.id.mPrice)
    private var priceView: TextView? = null

    @ViewIn(R.id.ad_container)
    private var adContainer: View? = null

    @ViewIn(R.id.logo_container)
    private var logoContainer: View? = null

    @ViewIn(R.id.title_ad)
    private var adTitleView: TextView? = null

    @ViewIn(R.id.top_line)
    private var topLine: View? = null

    @ViewIn(R.id.image_ad)
    private var adImageView: RoundImageView? = null

    @ViewIn(R.id.image_scale)
    private var scaleImageView: ImageView? = null

    @ViewIn(R.id.image_close)
    private var closeImageView: ImageView? = null

    @ViewIn(R.id.order)
    private var orderButton: View? = null

    @ViewIn(R.id.view_bg)
    private var backgroundView: View? = null

    /**
     * Milliseconds used by every slide animation, and also the wait before the close button
     * schedules the hide timer.
     */
    private val slideDuration = 300L
    /**
     * Milliseconds between having the ad response and calling renderAd.
     */
    private val adDelay = 1000L

    /**
     * Macro values for ad tracking. -999 marks a value that is not yet measured. Touches replace
     * the coordinates, and a click replaces the time and size. initView adds the screen size under
     * the __REQ_ keys.
     */
    private val trackingParams =
        HashMap<String, String>().apply {
            put("__TS__", System.currentTimeMillis().toString())
            put("__WIDTH__", "-999")
            put("__HEIGHT__", "-999")
            put("__DOWN_X__", "-999")
            put("__DOWN_Y__", "-999")
            put("__UP_X__", "-999")
            put("__UP_Y__", "-999")
        }

    /**
     * Set only by onPayResult. checkQueryTimeout measures the five-second polling window from this
     * value.
     */
    private var queryStartTime: Long = 0

    /**
     * Polls the order after a payment result. A "1000" code with a settled status redraws the
     * success view. Any other code, a null response or an unsettled status goes to
     * checkQueryTimeout, which either queries again or gives up.
     */
    private fun getOrderDetails() {
        Logcat.logWithDefaultTag("getOrderDetails")
        if (orderId.isEmpty()) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.get_orderid_failed))
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.sure, OrderIdErrorDialogListener.instance)
            builder.create().show()
        } else {
            object : HttpResultCall<HttpResult<OrderBean>>() {
                override fun onResult(t: HttpResult<OrderBean>?) {
                    Logcat.logWithDefaultTag("t=null --> ${t == null}")
                    Logcat.logWithDefaultTag("t.code = ${t?.code}")
                    // A null response fails this check, so it is retried like an error code.
                    if ("1000" == t?.code) {
                        order = t.data
                        Logcat.logWithDefaultTag("t.data.processType = ${t.data.processType}\t\t\tt.data.status = ${t.data.status}")
                        // For processType 2, statuses 3 to 5 count as done. For any other
                        // processType, only 3 and 4 count as done. Statuses 1 and 2 keep polling,
                        // and status 5 or an out-of-range value goes straight to onLook.
                        when {
                            order?.processType == 2 -> when (order?.status) {
                                3 -> initView(true)
                                4 -> initView(true)
                                5 -> initView(true)
                                else -> checkQueryTimeout()
                            }
                            else -> {
                                // A status below 1 or above 4 calls onLook and returns without
                                // reaching the second block.
                                when {
                                    order!!.status < 1 -> { onLook(null); return }
                                    order!!.status > 4 -> { onLook(null); return }
                                }
                                when {
                                    order!!.status == 3 -> initView(true)
                                    order!!.status == 4 -> initView(true)
                                    else -> checkQueryTimeout()
                                }
                            }
                        }
                    } else {
                        // Retries at once, with no delay, so the polling rate depends only on how
                        // long each round trip takes.
                        checkQueryTimeout()
                    }
                }
            }.let {
                (invokeHttpApi(
                    HttpApiService::class.java,
                    "getOrderDetails",
                    arrayOf(
                        String::class.java
                    ),
                    arrayOf(orderId)
                ) as rx.Observable<HttpResult<OrderBean>>).subscribe(it)
            }
        }
    }

    /**
     * Runs only from onLook when the order is not yet known to be settled. It calls onLook back
     * only for an order that onLook will open, so the two methods cannot call each other in a
     * loop. An unsettled order makes no further request.
     */
    private fun getOrderDetails2() {
        if (orderId.isEmpty()) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.get_orderid_failed))
            builder.setCancelable(false)
            builder.setPositiveButton(R.string.sure, OrderDetailsErrorDialogListener.instance)
            builder.create().show()
        } else {
            object : HttpResultCall<HttpResult<OrderBean>>() {
                override fun onResult(t: HttpResult<OrderBean>?) {
                    // A non-empty drierPassword sends the user straight to the details screen and
                    // closes this one. Otherwise the order is refreshed from this response when it
                    // has data, and onLook runs again only when that order is one it opens.
                    if ((t?.data?.drierPassword?.length ?: 0) > 0) {
                        // The order id goes along under the same extra name this screen reads.
                        val intent = Intent(this@PaySuccessActivity, MOrderDetailsActivity::class.java)
                        intent.putExtra("mOrderId", orderId)
                        this@PaySuccessActivity.startActivity(intent)
                        this@PaySuccessActivity.finish()
                    } else {
                        t?.data?.let { order = it }
                        if (order?.processType == 1 || (order?.processType == 2 && order!!.status in 3..5)) {
                            onLook(null)
                        }
                    }
                }
            }
                .let {
                    (invokeHttpApi(
                        HttpApiService::class.java,
                        "getOrderDetails",
                        arrayOf(
                            String::class.java
                        ),
                        arrayOf(orderId)
                    ) as rx.Observable<HttpResult<OrderBean>>).subscribe(it)
                }

        }
    }

    /**
     * Shared listener for the empty-id dialog in getOrderDetails2. It only dismisses the dialog,
     * so the screen stays open.
     */
    class OrderDetailsErrorDialogListener :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }

        companion object {
            @JvmField
            val instance = OrderDetailsErrorDialogListener()
        }
    }

    /**
     * Same as above, for the empty-id dialog in getOrderDetails.
     */
    class OrderIdErrorDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }

        companion object {
            @JvmField
            val instance = OrderIdErrorDialogListener()
        }
    }

    @TrackClick(eventName = "查看订单详情", location = "支付结果界面", value = R.id.order)
    private fun onLook(view: View?) {
        // Opens the details screen when processType is 1, or when processType is 2 and status is
        // 3, 4 or 5. Any other case, including a null order, queries the order again. For example,
        // processType 2 with status 1 passes all three tests and calls getOrderDetails2.
        if (order == null || order!!.processType != 1) {
            if (order == null || order!!.processType != 2 || order!!.status != 4) {
                if (order == null || order!!.processType != 2 || order!!.status != 3) {
                    if (order == null || order!!.processType != 2 || order!!.status != 5) {
                        getOrderDetails2()
                        return
                    }
                }
            }
        }
        val intent = Intent(this, MOrderDetailsActivity::class.java)
        intent.putExtra("mOrderId", orderId)
        startActivity(intent)
        finish()
    }

    /**
     * Any missing level (response, ads list or image) hides the ad slot and schedules onLook in 3
     * seconds. Only the first ad in the list is used.
     */
    fun renderAd(ad: SspAdDto3?) {
        if (ad == null) {
            hideAdAfterDelay(3)
            return
        }
        if (ad.ads == null || ad.ads.isEmpty()) {
            hideAdAfterDelay(3)
            return
        }
        val adObject = ad.ads[0]
        val image = adObject.image
        if (image == null) {
            hideAdAfterDelay(3)
            return
        }
        val url = image.url
        ": url = " + url
        // Caches the image on disk and center-crops it into the rounded view.
        Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply(RequestOptions.bitmapTransform(CenterCrop()))
            .into(adImageView!!)
        // Slides the container up from one own-height below its place, and does so only when it is
        // hidden. A second render while it is showing only swaps the content.
        if (adContainer!!.visibility != View.VISIBLE) {
            val trans = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                1f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0f
            )
            trans.duration = slideDuration
            adContainer!!.visibility = View.VISIBLE
            adContainer!!.startAnimation(trans)
        }
        // An empty title hides the whole logo row instead of showing a blank label.
        if (TextUtils.isEmpty(adObject.title)) {
            logoContainer!!.visibility = View.GONE
        } else {
            logoContainer!!.visibility = View.VISIBLE
            adTitleView!!.text = adObject.title
        }
        adImageView!!.setOnClickListener(AdClickListener(adObject, this))
        // Records where a press went down and came up for the tracking macros. Returning false
        // lets the click listener still fire after the touch.
        adImageView!!.setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(
                    view: View,
                    event: MotionEvent
                ): Boolean {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            trackingParams["__DOWN_X__"] =
                                event.x.toInt().toString()
                            trackingParams["__DOWN_Y__"] =
                                event.y.toInt().toString()
                        }
                        MotionEvent.ACTION_UP -> {
                            trackingParams["__UP_X__"] = event.x.toInt().toString()
                            trackingParams["__UP_Y__"] = event.y.toInt().toString()
                        }
                    }
                    return false
                }
            }
        )
        scaleImageView!!.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Moves the top guideline to 0% so the ad takes more height. It then hides
                    // this button and slides the image down from 13% of the parent height to its
                    // new place.
                    val layoutParams = topLine!!.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.guidePercent = 0f
                    topLine!!.layoutParams = layoutParams
                    scaleImageView!!.visibility = View.GONE
                    val move = TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT,
                        0f,
                        TranslateAnimation.RELATIVE_TO_PARENT,
                        0f,
                        TranslateAnimation.RELATIVE_TO_PARENT,
                        0.13f,
                        TranslateAnimation.RELATIVE_TO_PARENT,
                        0f
                    )
                    move.duration = slideDuration
                    adImageView!!.startAnimation(move)
                }
            }
        )
        // The container is set to GONE before the slide-down starts. After the slide time,
        // hideAdAfterDelay schedules onLook three seconds later.
        closeImageView!!.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    val trans1 = TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0f,
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0f,
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0f,
                        TranslateAnimation.RELATIVE_TO_SELF,
                        1f
                    )
                    trans1.duration = slideDuration
                    adContainer!!.visibility = View.GONE
                    adContainer!!.startAnimation(trans1)
                    Handler().postDelayed(
                        { hideAdAfterDelay(3) },
                        slideDuration
                    )
                }
            }
        )
    }

    /**
     * Both request codes feed onPayResult, which starts the status polling.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.SCORE_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                // A null data Intent passes -1. An Intent without the extra passes 0.
                onPayResult(data?.getIntExtra("payCode", 0) ?: -1)
                return
            }
        }
        // Runs whenever data is present, whatever the result code.
        if (requestCode == 12808 && data != null) {
            val payCode = data.getIntExtra("payCode", 0)
            Logcat.logWithDefaultTag("PayResultActivity --> onActivityResult --> scorePay = $payCode")
            onPayResult(payCode)
        }
    }

    /**
     * Calls initView(true) right away, before any order query, so the advert flow starts as soon
     * as the screen opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = intent.getStringExtra("mOrderId") ?: ""
        moneyStr = intent.getStringExtra("moneyStr") ?: ""
        "040601, onCreate: orderId = $orderId, moneyStr = $moneyStr, "
        initView(true)
    }

    /**
     * The timer from hideAdAfterDelay that will call onLook. Only one is kept at a time.
     */
    private var delaySubscription: Subscription? = null

    /**
     * Stops a pending timer so onLook cannot run after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (delaySubscription != null && !delaySubscription!!.isUnsubscribed) {
                delaySubscription!!.unsubscribe()
                delaySubscription = null
            }
        } catch (e1: Exception) {
        }
    }

    /**
     * Resets the five-second window before the first query.
     */
    fun onPayResult(payCode: Int) {
        showLoadingWithText("正在查询结果…")
        queryStartTime = System.currentTimeMillis()
        getOrderDetails()
    }

    /**
     * Builds a bid request for this screen's ad slot and passes the parsed response, which may be
     * null, to complete. The subscription is given to the presenter.
     */
    fun requestAd(complete: (SspAdDto3?) -> Unit) {
        try {
            Logcat.logWithDefaultTag("test")
            val bidRequest = BidRequest()
            // The request id is the current time in milliseconds.
            bidRequest.id = System.currentTimeMillis().toString()
            bidRequest.api_ver = "2.0"
            val imp = Imp()
            val preferences = Preferences.getInstance()
            // A persisted counter: the first request uses impression id 1 and stores 2 for the
            // next one.
            val id = preferences.getInt2("local_id_imp", 1)
            imp.id = id.toString()
            // The slot tag comes from preferences, with a stored default.
            imp.tagid = preferences.getString2("SSP_PAY_SUCCESS", "13382")
            "test: 032401, tagid = " + imp.tagid
            val metrics =
                resources.displayMetrics
            val w = metrics.widthPixels
            val h = metrics.heightPixels
            imp.w = w
            imp.h = h
            preferences.putInt2("local_id_imp", id + 1)
            bidRequest.imps = arrayOf(imp)
            val device = Device()
            device.ua = AppApplication.user_Agent
            device.devicetype = 1
            device.make = Build.MANUFACTURER
            "test: 032001, make = " + device.make
            device.model = Build.MODEL
            device.carrier = CommentUtils.getNetOperator()
            device.network = CommentUtils.getCT()
            device.os = 2
            device.osv = Build.VERSION.RELEASE.toString()
            device.w = resources.displayMetrics.widthPixels
            device.h = resources.displayMetrics.heightPixels
            // Averages the horizontal and vertical density. For example, xdpi 400.0 and ydpi 402.0
            // give 401.
            device.ppi = (
                (resources.displayMetrics.xdpi + resources.displayMetrics.ydpi)
                    / 2.0
                ).toInt()
            device.dpi = resources.displayMetrics.densityDpi
            device.imei = AppApplication.imei
            // Sends the hex MD5 of the IMEI alongside the raw value.
            device.imei_md5 = device.imei.md5Hex()
            // A null OAID is sent as an empty string.
            device.oaid = (AppApplication.SSP_OAID ?: "")
            device.boot_mark = DeviceUtil.getBootMark()
            device.update_mark = DeviceUtil.getUpdateMark()
            bidRequest.device = device
            val app = App()
            app.name = resources.getString(R.string.app_name)
            app.bundle = packageName
            app.version = "3.1.7"
            bidRequest.app = app
            (
                HttpManage.invokeApi(
                    HttpApiService::class.java,
                    "requestAD2",
                    arrayOf(
                        BidRequest::class.java
                    ),
                    arrayOf(bidRequest)
                ) as rx.Observable<SspAdDto3>
                ).subscribe(
                object : HttpResultCall3<SspAdDto3>() {
                    override fun onResult(result: SspAdDto3?) {
                        tag
                        tag
                        "onCompleted: 032001, code = " + result?.code
                        if (result == null) {
                            tag
                        } else {
                            tag
                        }
                        // Runs for null results too, so the caller's null handling in renderAd
                        // decides the outcome.
                        complete(result)
                    }
                }
            )
                .let { presenter.addSubscription(it) }
        } catch (t: Throwable) {
            throw t
        }
    }

    /**
     * Hides the ad slot and, after delaySecond seconds, calls onLook on the UI thread. For
     * example, a value of 3 calls onLook three seconds after the most recent call.
     */
    fun hideAdAfterDelay(delaySecond: Long) {
        if (adContainer!!.visibility != View.GONE) {
            adContainer!!.visibility = View.GONE
        }
        // Cancelling the earlier timer means repeated calls restart the countdown instead of
        // calling onLook twice.
        delaySubscription?.unsubscribe()
        delaySubscription = rx.Observable.timer(delaySecond, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(
                Action1<Long> {
                    runOnUiThread { onLook(null) }
                }
            )
    }

    fun checkQueryTimeout() {
        // For example, a reply at 4900 ms queries again, while one at 5100 ms redraws with
        // isSuccess false. That hides the price and order button and calls onLook after 3 seconds.
        if (System.currentTimeMillis() - queryStartTime <= 5000) {
            getOrderDetails()
        } else {
            initView(false)
        }
    }

    /**
     * Fills in the click time and the clicked view's size, then runs the shared ad-click handling
     * off the main thread.
     */
    class AdClickListener constructor(
        val adObject: AdObject,
        val activity: PaySuccessActivity
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            activity.trackingParams["__TS__"] = System.currentTimeMillis().toString()
            activity.trackingParams["__WIDTH__"] = (view!!.right - view.left).toString()
            activity.trackingParams["__HEIGHT__"] = (view.bottom - view.top).toString()
            // Copies the map so that later touches cannot change the values the background
            // coroutine is reading.
            val params = HashMap(activity.trackingParams)
            GlobalScope.launch {
                handleAdObjectClick(activity, adObject, params)
            }
        }
    }

    /**
     * Can run more than once: from onCreate and again from a settled order query. Each run
     * re-reads the extras and may request or show an ad again. A null isSuccess throws at the !!
     * check.
     */
    fun initView(isSuccess: Boolean?) {
        orderId = intent.getStringExtra("mOrderId") ?: ""
        moneyStr = intent.getStringExtra("moneyStr") ?: ""
        "040601, initView: orderId = $orderId, moneyStr = $moneyStr, "
        // For example, a moneyStr of "12.50" shows "¥12.50".
        priceView!!.text = String.format("¥%s", moneyStr)
        trackingParams["__REQ_WIDTH__"] = resources.displayMetrics.widthPixels.toString()
        trackingParams["__REQ_HEIGHT__"] = resources.displayMetrics.heightPixels.toString()
        if (isSuccess!!) {
            val preferences = Preferences.getInstance()
            val isAdAfterPay5 = preferences.getBoolean("TYPE_5", false)
            val isAdAfterPay6 = preferences.getBoolean("TYPE_6", false)
            // An ad is tried only when both stored flags are true. Otherwise the slot is hidden
            // and onLook follows in 3 seconds.
            if (isAdAfterPay5 && isAdAfterPay6) {
                val userSaveAdJson =
                    preferences.getString2("ad_after_pay", "")
                val isEmpty = TextUtils.isEmpty(userSaveAdJson)
                "initView: isEmpty = $isEmpty"
                // A saved response is used without a network request. With no saved response and
                // no network, the ad is skipped.
                if (isEmpty) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        requestAd {
                            Handler().postDelayed({ renderAd(it) }, adDelay)
                        }
                    } else {
                        hideAdAfterDelay(3)
                    }
                } else {
                    // A saved JSON that fails to parse hides the ad instead of crashing.
                    try {
                        val sspAdResponse =
                            Gson().fromJson(
                                userSaveAdJson,
                                SspAdDto3::class.java
                            )
                        Handler()
                            .postDelayed(
                                { renderAd(sspAdResponse) },
                                adDelay
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        hideAdAfterDelay(3)
                    }
                }
            } else {
                hideAdAfterDelay(3)
            }
        } else {
            // When isSuccess is false, this always ends in onLook after 3 seconds.
            hideAdAfterDelay(3)
        }
        // The price and order button show only for a successful result.
        priceView?.visibility = if (isSuccess) View.VISIBLE else View.GONE
        orderButton?.visibility = if (isSuccess) View.VISIBLE else View.GONE
        // Keeps a 1080:509 aspect ratio against the screen width. For example, a 720 px width
        // gives 720 × 509 / 1080 = 339.33, stored as 339.
        val height = (resources.displayMetrics.widthPixels * 1.0 * 509 / 1080).toInt()
        val layoutParams = backgroundView?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = height
        backgroundView?.layoutParams = layoutParams
    }
}
