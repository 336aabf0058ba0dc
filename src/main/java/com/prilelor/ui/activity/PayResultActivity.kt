/*
 * Shows the outcome of a payment for one order: on start it polls the order-details service for
 * the order id passed in the intent, stores the latest order in orderBean, and then switches the
 * screen to a success or failure layout. Polling runs back to back from onPayResult until the
 * order reports a paid status or five seconds pass since queryStartTime, at which point failure is
 * shown. Unless success hands off to PaySuccessActivity, showing a result also starts a
 * three-second timer that calls onLook, which opens the order-details screen or queries once more
 * through getOrderDetails2. Payment can be retried from the failure layout through BottomPayMenu,
 * and a returning payment screen restarts polling through onActivityResult.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ex.StatusErrorException
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.http.HttpResultCall3
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.SspAdDto3
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.widget.BottomPayMenu
import com.prilelor.ui.widget.NoDoubleOnclickLister
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.data.Preferences
import java.util.concurrent.TimeUnit
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * 支付中转页
 */
@Layout(R.layout.activity_pay_result)
@SuppressLint("NonConstantResourceId")
class PayResultActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View {

    private var timerSubscription: Subscription? = null // 定时任务，延时跳转到订单详情
    /**
     * Null until a details response with code 1000 arrives, or until getOrderDetails2 gets data;
     * onCancel, onLook, showPayResult and the pay button all branch on its processType and status.
     */
    private var orderBean: OrderBean? = null

    @ViewIn(R.id.mPrice)
    var priceText: TextView? = null

    @ViewIn(R.id.layout_ad)
    var adLayout: View? = null

    @ViewIn(R.id.ad_container)
    var adContainer: View? = null

    @ViewIn(R.id.pay_image)
    var payImage: ImageView? = null

    @ViewIn(R.id.close_icon)
    var closeIcon: ImageView? = null

    @ViewIn(R.id.activity_pay_result_phone_number)
    var phoneNumberText: TextView? = null

    @ViewIn(R.id.cancel)
    var cancelView: View? = null

    @ViewIn(R.id.pay_btn)
    var payButton: Button? = null

    /**
     * Taken from the "orderId" extra in onCreate, where a missing extra becomes an empty string,
     * so every check uses isNullOrEmpty; passed on as "mOrderId" to the details and success
     * screens.
     */
    private var orderId:String? = null
    /**
     * Reset by each onPayResult; retryOrQueryResult measures its five-second window from this
     * value.
     */
    private var queryStartTime = 0L // 查询订单状态起始时间
    private val logTag = "PayResultActivity"
    /**
     * Formatted from the "money" extra each time showPayResult runs; an empty value keeps the
     * success path from opening PaySuccessActivity.
     */
    private var moneyText = ""

    private val longDelayMs = 300L
    private val shortDelayMs = 200L
    /**
     * __TS__ is fixed when the activity object is built, not when an event happens; showPayResult
     * adds the two __REQ_ screen-size keys later.
     */
    private val trackParams = HashMap<String, String>().apply {
        put("__TS__", System.currentTimeMillis().toString())
        put("__WIDTH__", "-999")
        put("__HEIGHT__", "-999")
        put("__DOWN_X__", "-999")
        put("__DOWN_Y__", "-999")
        put("__UP_X__", "-999")
        put("__UP_Y__", "-999")
    }

    /**
     * 获取订单详情
     */

    private fun getOrderDetails() {
        Logcat.logWithDefaultTag("getOrderDetails")
        // Without an order id, the button on the non-cancelable dialog only closes the dialog, so
        // the activity stays open and no query runs.
        if (orderId.isNullOrEmpty()) {
            AlertDialog.Builder(this).apply {
                setMessage(resources.getString(R.string.get_orderid_failed))
                setCancelable(false)
                setPositiveButton(R.string.sure, OrderIdErrorListener)
            }.create().show()
        } else {
            (invokeHttpApi(HttpApiService::class.java, "getOrderDetails", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(orderId!!)) as Observable<HttpResult<OrderBean>>)
                .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {
                    // For processType 2, statuses 3, 4 and 5 count as paid; for any other
                    // processType, 3 and 4 count as paid and 1 and 2 poll again; a code other than
                    // "1000", or a null result, also goes to retryOrQueryResult.
                    override fun onResult(t: HttpResult<OrderBean>?) {
                        Logcat.logWithDefaultTag("t=null --> ${t == null}")
                        Logcat.logWithDefaultTag("t.code = ${t?.code}")
                        if ("1000" == t?.code) {
                            orderBean = t!!.data
                            Logcat.logWithDefaultTag("t.data.processType = ${t.data.processType}\t\t\tt.data.status = ${t.data.status}")
                            // Example: processType 2 with status 5 shows success here, while
                            // processType 1 with status 5 fails the range check below and opens
                            // the details directly through onLook.
                            if (orderBean?.processType == 2) {
                                if (orderBean!!.status == 5 || orderBean!!.status == 4 || orderBean!!.status == 3) {
                                    showPayResult(true)
                                } else {
                                    retryOrQueryResult()
                                }
                            } else {
                                // A status outside 1..4 opens the order through onLook, and polling
                                // stops there.
                                if (orderBean!!.status < 1 || orderBean!!.status > 4) {
                                    onLook(null)
                                    return
                                }
                                if (orderBean!!.status == 3 || orderBean!!.status == 4) {
                                    showPayResult(true)
                                } else {
                                    retryOrQueryResult()
                                }
                            }
                        } else {
                            retryOrQueryResult()
                        }
                    }
                })
        }
    }

    /**
     * 再次查询订单详情，已有密码时进入订单详情页，否则按订单类型处理
     */

    private fun getOrderDetails2() {
        if (orderId.isNullOrEmpty()) {
            AlertDialog.Builder(this).apply {
                setMessage(resources.getString(R.string.get_orderid_failed))
                setCancelable(false)
                setPositiveButton(R.string.sure, OrderIdErrorListener2)
            }.create().show()
        } else {
            (invokeHttpApi(HttpApiService::class.java, "getOrderDetails", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(orderId!!)) as Observable<HttpResult<OrderBean>>)
                .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {
                    override fun onResult(t: HttpResult<OrderBean>?) {
                        // orderBean is refreshed from this response when it has data, and onLook
                        // runs again only when that order is one it opens.
                        val drierPassword = t?.data?.drierPassword
                        // The size is null when the result, its data or the password is null, and
                        // the elvis below treats that as 0, so only a non-empty password opens the
                        // details screen here.
                        val drierPasswordSize = if (t == null || t.data == null || drierPassword == null) null else drierPassword.length
                        if ((drierPasswordSize ?: 0) > 0) {
                            val p = Intent(this@PayResultActivity, MOrderDetailsActivity::class.java)
                            p.putExtra("mOrderId", orderId)
                            startActivity(p)
                            finish()
                        } else {
                            t?.data?.let { orderBean = it }
                            // Example: processType 2 with status 2 matches neither side, so
                            // nothing else happens and the current layout stays on screen.
                            if (orderBean?.processType == 1 || (orderBean?.processType == 2 && orderBean!!.status in 3..5)) {
                                onLook(null)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Cancels the payment on the server only while the order is in status 1 or 2, and closes the
     * screen only after a "1000" reply, so a failed cancel leaves the user here; with no order
     * loaded, or any other status, it just closes.
     */
    @TrackClick(value = R.id.cancel, eventName = "取消订单", location = "支付结果界面")
    private fun onCancel(view: View?) {
        if (orderBean != null) {
            if (orderBean!!.status == 1 || orderBean!!.status == 2) {
                // 1 审核中  2 审核未通过：提交用户ID和订单号取消支付
                val mPreferences = Preferences.getInstance()
                val paramRequire = ArrayMap<String, String?>(2)
                paramRequire["userId"] = mPreferences.userId
                paramRequire["orderSn"] = orderBean!!.orderNo

                val httpResultCallObservable: Observable<HttpResult<Any>>? = callHttpApi(HttpApiService::class.java, "order\$cancelPay",
                        arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any>(paramRequire)) as Observable<HttpResult<Any>>?

                httpResultCallObservable!!.subscribe(object : HttpResultCall<HttpResult<*>>(loadingDialog) {
                    override fun onResult(t: HttpResult<*>?) {
                        if ("1000" == t?.code) finish()
                    }
                })
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Opens MOrderDetailsActivity and closes this screen for processType 1 with any status, or for
     * processType 2 with status 3, 4 or 5; every other order, including a null orderBean, triggers
     * one more details query through getOrderDetails2 instead.
     */
    @TrackClick(value = R.id.mLookOrder, eventName = "查看订单详情", location = "支付结果界面")
    private fun onLook(view: View?) {
        if (orderBean?.processType == 1) {
            val p = Intent(this, MOrderDetailsActivity::class.java)
            Logcat.logWithDefaultTag("orderId = $orderId")
            p.putExtra("mOrderId", orderId)
            startActivity(p)
            finish()
        } else if (orderBean?.processType == 2 && orderBean?.status == 4) {
            val p = Intent(this, MOrderDetailsActivity::class.java)
            Logcat.logWithDefaultTag("orderId = $orderId")
            p.putExtra("mOrderId", orderId)
            startActivity(p)
            finish()
        } else if (orderBean?.processType == 2 && orderBean?.status == 3) {
            val p = Intent(this, MOrderDetailsActivity::class.java)
            Logcat.logWithDefaultTag("orderId = $orderId")
            p.putExtra("mOrderId", orderId)
            startActivity(p)
            finish()
        } else if (orderBean?.processType == 2 && orderBean?.status == 5) {
            val p = Intent(this, MOrderDetailsActivity::class.java)
            Logcat.logWithDefaultTag("orderId = $orderId")
            p.putExtra("mOrderId", orderId)
            startActivity(p)
            finish()
        } else {
            getOrderDetails2()
        }
    }

    /**
     * Reached from the back-to-main button of the success layout; starts Main2Activity and closes
     * this screen.
     */
    @TrackClick(value = R.id.back_to_main, eventName = "返回主界面", location = "支付结果界面")
    private fun onMain(view: View?) {
        startActivity(Intent(this, Main2Activity::class.java))
        finish()
    }

    /**
     * Each of the three listeners below only cancels its dialog and does not finish the activity;
     * getOrderDetails, getOrderDetails2 and onCreate each use their own.
     */
    private object OrderIdErrorListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    private object OrderIdErrorListener2 : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    private object OrderIdErrorListener3 : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }


    /**
     * Called with true when polling sees a paid status, and with false when retryOrQueryResult
     * runs out of time; it hides the loading dialog, picks the next step, and then rebuilds the
     * layout for that outcome.
     */
    fun showPayResult(isSuccess: Boolean?) {
        hideLoadingDialog()

        moneyText = PhoneUtil.formatMoney(intent.getStringExtra("money"))

        trackParams["__REQ_WIDTH__"] = resources.displayMetrics.widthPixels.toString()
        trackParams["__REQ_HEIGHT__"] = resources.displayMetrics.heightPixels.toString()


        // Only a success with both the TYPE_5 and TYPE_6 preferences on, plus a non-empty order id
        // and amount, hands off to PaySuccessActivity; every other case starts the three-second
        // timer that calls onLook. The view updates below still run after finish().
        if (isSuccess!!) {
            adLayout!!.visibility = View.VISIBLE
            val isType5Enabled = Preferences.getInstance().getBoolean("TYPE_5", false)
            val isType6Enabled = Preferences.getInstance().getBoolean("TYPE_6", false)
            if (isType5Enabled && isType6Enabled) {
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(moneyText)) {
                    val intent = Intent(this, PaySuccessActivity::class.java)
                    intent.putExtra("mOrderId", orderId)
                    intent.putExtra("moneyStr", moneyText)
                    startActivity(intent)
                    finish()
                } else {
                    scheduleDelayedCheck(3)
                }
            } else {
                scheduleDelayedCheck(3)
            }
        } else {
            scheduleDelayedCheck(3)
        }

        closeIcon?.setOnClickListener { finish() }

        // The two layouts complement each other: success shows the price, tip, look-order and
        // back-to-main views, while failure shows the result text, phone number, pay button and
        // cancel.
        priceText?.visibility = if (isSuccess) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.mLook_tip)?.visibility = if (isSuccess) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.mLookOrder)?.visibility = if (isSuccess) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.back_to_main)?.visibility = if (isSuccess) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.mResult)?.visibility = if (isSuccess) View.GONE else View.VISIBLE
        phoneNumberText?.visibility = if (isSuccess) View.GONE else View.VISIBLE

        payButton!!.visibility = if (isSuccess) View.GONE else View.VISIBLE
        cancelView!!.visibility = if (isSuccess) View.GONE else View.VISIBLE

        try {
            ImageLoader.fromActivity(this).loadResource(if (isSuccess) R.drawable.icon_pay_sucess else R.drawable.icon_pay_fail, payImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (findViewById<TextView>(R.id.mLook_tip))!!.text = if (!isSuccess) resources.getString(R.string.mLook_tip) else ""
        // Overwrites the tip set just above: processType 2 with deviceType 3, 4, 5, 6 or 9 gets
        // its own text. Any other processType, or a null orderBean, gets order_tip7 for deviceType
        // 7 and otherwise a text chosen by the "oderFrom" extra, which defaults to 1. Only
        // processType 2 with an unlisted deviceType keeps the earlier text.
        if (orderBean != null && orderBean?.processType == 2) {
            when (orderBean?.deviceType) {
                6 -> findViewById<TextView>(R.id.mLook_tip)?.setText(getString(R.string.order_tip6))
                5 -> findViewById<TextView>(R.id.mLook_tip)?.setText(getString(R.string.order_tip5))
                4 -> findViewById<TextView>(R.id.mLook_tip)?.setText(getString(R.string.order_tip4))
                3, 9 -> findViewById<TextView>(R.id.mLook_tip)?.setText(R.string.order_tip3)
            }
        } else {
            when (orderBean?.deviceType) {
                7 -> findViewById<TextView>(R.id.mLook_tip)?.setText(R.string.order_tip7)
                else -> // 其他类型按下单来源选择提示
                    findViewById<TextView>(R.id.mLook_tip)?.setText(if (intent.getIntExtra("oderFrom", 1) == 1) R.string.order_tip else R.string.order_tip1)
            }

        }
        if (isSuccess) {
            priceText!!.text = String.format(resources.getString(R.string.pay_success_price), moneyText)
        }
        // With no order loaded, the button queries again, but queryStartTime is not reset, so once
        // five seconds have passed, an unpaid status or a non-"1000" reply goes straight back to
        // showPayResult(false).
        payButton!!.setOnClickListener(object : NoDoubleOnclickLister() {
            override fun onNoDoubleClick(v: View) {
                if (orderBean == null) {
                    getOrderDetails()
                } else {
                    Tracker
                        .getInstance(applicationContext)
                        .trackMethodInvoke("支付结果界面", "打开支付界面")
                    val menu = BottomPayMenu(orderBean!!.orderFrom)
                    menu.setOrderBean(orderBean)
                    menu.setCancel(true)
                    // Elvis binds tighter than ==, so this reads (processType ?: 0) == 1 and is
                    // true only for processType 1.
                    menu.setCheckOrder(orderBean?.processType ?: 0 == 1)
                    try {
                        menu.showMenu(this@PayResultActivity, rootView!!)
                    } catch (e: StatusErrorException) {
                        // A status error from the menu falls back to onLook, which opens the
                        // details or queries once more.
                        Toast.makeText(AppApplication.INSTANCE, R.string.pay_requst_falite, Toast.LENGTH_SHORT).show()
                        onLook(null)
                        e.printStackTrace()
                    }

                }
            }
        })
    }

    /**
     * Each call restarts the polling window from now and makes the ad layout invisible, keeping
     * its space, until showPayResult(true) shows it again.
     */
    fun onPayResult(payCode: Int) {
        showLoadingWithText("正在查询结果…")
        queryStartTime = System.currentTimeMillis()

        adLayout!!.visibility = View.INVISIBLE

        getOrderDetails()
    }

    private fun retryOrQueryResult() {
        // Example: a reply arriving 5001 ms after queryStartTime shows failure, while one arriving
        // at 4000 ms sends a new request at once; there is no pause between requests.
        val isTimeLimitedExceeded = System.currentTimeMillis() - queryStartTime > 5000
        if (isTimeLimitedExceeded) {
            showPayResult(false)
        } else {
            getOrderDetails()
        }
    }

    /**
     * Hides the ad container and calls onLook after delaySeconds seconds; every caller in this
     * class passes 3.
     */
    fun scheduleDelayedCheck(delaySeconds: Long) {
        if (adContainer!!.visibility != View.GONE) {
            adContainer!!.visibility = View.GONE
        }
        // An earlier pending timer is cancelled first, so only the latest is kept for onDestroy to
        // cancel. onLook is posted to the main thread.
        timerSubscription?.unsubscribe()
        timerSubscription = Observable
            .timer(delaySeconds, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe {
                runOnUiThread { onLook(null) }
            }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A SCORE_PAY result counts only with RESULT_OK; if the data intent is null, -1 is passed
        // on.
        if (requestCode == Constants.SCORE_PAY && resultCode == Activity.RESULT_OK) {
            onPayResult(data?.getIntExtra("payCode", 0) ?: -1)
        }

        //###################### 账户余额 start ###################
        if (requestCode == 12808 && data != null) {
            // Request 12808 restarts polling for any resultCode as long as data is present; a
            // missing payCode extra reads as 0.
            val payCode = data.getIntExtra("payCode", 0)
            Logcat.logWithDefaultTag("PayResultActivity --> onActivityResult --> scorePay = $payCode")
            onPayResult(payCode)
        }
        //###################### 账户余额 end ###################
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which the check below treats the same as null.
        orderId = intent.getStringExtra("orderId") ?: ""
        if (orderId.isNullOrEmpty()) {
            AlertDialog.Builder(this).apply {
                setMessage(resources.getString(R.string.get_orderid_failed))
                setCancelable(false)
                setPositiveButton(R.string.sure, OrderIdErrorListener3)
            }.create().show()
        } else {
            onPayResult(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Cancelling here keeps a pending timer from calling onLook, and so from starting
            // another activity, after this one is destroyed.
            if (timerSubscription != null && !timerSubscription!!.isUnsubscribed) {
                timerSubscription!!.unsubscribe()
                timerSubscription = null
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Passes the SspAdDto3 result, which may be null, straight to the given lambda.
     */
    private class AdAfterPayCallback internal constructor(private val activity: PayResultActivity, private val callback: (SspAdDto3?) -> Unit) : HttpResultCall3<SspAdDto3>() {
        override fun onResult(result: SspAdDto3?) {
            callback.invoke(result)
        }
    }

}
