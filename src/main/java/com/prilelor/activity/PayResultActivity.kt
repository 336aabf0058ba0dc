/*
 * Checks an order's payment result after a payment and shows a success or failure card, or goes
 * straight to an order-details screen. doPayResult starts each check by setting startTime and
 * calling getOrderDetails. Each reply either opens details through onLook, shows the success card
 * through initView(true), or calls reCheckOder. reCheckOder fetches again while within 5000 ms of
 * startTime and otherwise shows the failure card. From the failure card, the pay button opens a
 * BottomPayMenu wired to PayHandler, whose PAY_RESULT message calls doPayResult again;
 * onActivityResult does the same for SCORE_PAY. onDestroy releases the handler, the timer and the
 * receiver.
 */
package com.prilelor.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.OrderBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.receiver.AlipayReceiver
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.ImageUtils
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.app.getScreenSize
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getDimenPx
import com.prilelor.utils.getDrawableRes
import com.prilelor.utils.showToast
import com.prilelor.widget.BottomPayMenu
import com.prilelor.widget.NoDoubleOnclickLister
import com.prilelor.ex.StatusErrorException
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit

@Layout(value = R.layout.activity_pay_result)
class PayResultActivity : AppActivity() {

    @ViewIn(R.id.button)
    private lateinit var mButton: View
    @ViewIn(R.id.show)
    private lateinit var mShowLayout: View
    @ViewIn(R.id.look_tip)
    private lateinit var mLook_tip: TextView
    @ViewIn(R.id.layout)
    private lateinit var mLayout: View
    @ViewIn(R.id.look_order)
    private lateinit var mLookOrder: View
    @ViewIn(R.id.layout_bottom)
    private lateinit var mLayoutBottom: View
    @ViewIn(R.id.pay_image)
    private lateinit var mPayImage: ImageView
    @ViewIn(R.id.result)
    private lateinit var mResult: TextView
    @ViewIn(R.id.money)
    private lateinit var mPrice: TextView
    @ViewIn(R.id.fragment_back)
    private lateinit var mFinish: ImageView
    /**
     * The 3-second auto-navigation timer started on success; it is kept so onDestroy can cancel it
     * before it fires.
     */
    private var subscription: Subscription? = null
    /**
     * When the current round of checks began; reCheckOder measures its 5000 ms window from here,
     * and every doPayResult call resets it.
     */
    private var startTime: Long = 0
    /**
     * Set only by the pay menu's getReceiver, so it stays null unless the menu asked for a
     * receiver; onDestroy unregisters it only when non-null.
     */
    internal var r: BroadcastReceiver? = null
    /**
     * The last order whose fetch returned code "1000"; it stays null until then, and its
     * processType (1 or 2) and status drive the routing.
     */
    var mOrderBean: OrderBean? = null
    /**
     * Created on the first pay-button press and reused for later menus; the same instance goes
     * into both the receiver and the menu.
     */
    var mHandlerAlipay: Handler? = null

    override fun isSlideLeft(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is 0 here; the card stays hidden until the first verdict reaches initView.
        doPayResult(0)

    }

    /**
     * Runs once a verdict exists: true means the order counts as paid, false means polling ran out
     * of time.
     */
    private fun initView(orderStatus: Boolean) {
        dismissProgress()
        mLayout.visibility = View.VISIBLE
        // 如果订单已支付则三秒后跳转订单详情
        if (orderStatus) {
            // After 3 seconds this acts as if the user tapped "look"; onDestroy unsubscribes it if
            // the screen closes first.
            subscription = Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe { onLook(null) }
        }
        // The wrapped drawable accepts a tint list, which turns the back icon white.
        val drawable = DrawableCompat.wrap(getDrawableRes(R.mipmap.btn_back))
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.WHITE))
        mFinish.setImageDrawable(drawable)
        mFinish.setOnClickListener { finish() }

        // On success the result views and the look controls show and layout_bottom is hidden; on
        // failure only layout_bottom remains.
        mShowLayout.visibility = if (orderStatus) View.VISIBLE else View.GONE
        mLook_tip.visibility = if (orderStatus) View.VISIBLE else View.GONE
        mLookOrder.visibility = if (orderStatus) View.VISIBLE else View.GONE
        mButton.visibility = if (orderStatus) View.VISIBLE else View.GONE
        mLayoutBottom.visibility = if (orderStatus) View.GONE else View.VISIBLE

        ImageLoader.with(this)
                .load(if (orderStatus) R.drawable.icon_pay_sucess else R.drawable.icon_pay_fail, mPayImage)
        val bitmap = ImageUtils
                .decodeResource(applicationContext, if (orderStatus) R.drawable.pay_sucess else R.drawable.pay_fail)
        mLayout.background = BitmapDrawable(ImageUtils.transform(bitmap))
        mResult.text = if (orderStatus) getString(R.string.pay_sucess) else getString(R.string.pay_failt)

        // processType 2 always gets order_tip3. Otherwise the "oderFrom" extra, defaulting to 1,
        // picks order_tip for 1 and order_tip1 for any other value.
        if (mOrderBean != null && mOrderBean!!.processType == 2) {
            mLook_tip.setText(R.string.order_tip3)
        } else {
            val from = intent.getIntExtra("oderFrom", 1)
            mLook_tip.setText(if (from == 1) R.string.order_tip else R.string.order_tip1)
        }
        val layoutParams = mLayout.layoutParams as RelativeLayout.LayoutParams
        // The card is px_640 tall on success and px_160 on failure. Its width is the screen width
        // minus px_40: a 1080 px screen with px_40 at 40 px gives 1040 px.
        layoutParams.height = getDimenPx(if (orderStatus) R.dimen.px_640 else R.dimen.px_160)
        layoutParams.width = getScreenSize(this)[0] - getDimenPx(R.dimen.px_40)
        // The "money" extra is formatted and shown only on success.
        mLayout.layoutParams = layoutParams; if (orderStatus) {
            mPrice.text = PhoneUtil.formatMoney(intent.getStringExtra("money"))
        }

        findViewById<Button>(R.id.pay_btn).setOnClickListener(object : NoDoubleOnclickLister() {
            override fun onNoDoubleClick(v: View) {
                // With no order yet, because every fetch failed, the press fetches again instead
                // of opening the menu. startTime is not reset here, so once 5000 ms have passed a
                // further bad reply leads straight back to initView(false).
                if (mOrderBean == null) {
                    getOrderDetails()
                } else {
                    Tracker.getInstance(applicationContext).trackMethodInvoke("支付结果界面", "打开支付界面")
                    if (mHandlerAlipay == null)
                        mHandlerAlipay = PayHandler(this@PayResultActivity, this@PayResultActivity.javaClass)
                    val payMenu = object : BottomPayMenu(mOrderBean!!.orderFrom) {
                        override fun getReceiver(): BroadcastReceiver {
                            // The receiver wraps the shared PayHandler, so a payment result it
                            // receives can reach doPayResult; it is stored in r for unregistering.
                            this@PayResultActivity.r = AlipayReceiver((mHandlerAlipay as PayHandler?)!!)
                            return this@PayResultActivity.r!!
                        }

                    }
                    payMenu.orderBean = mOrderBean
                    payMenu.setCancel(true)
                    // Order checking in the menu is enabled only for processType 1 orders.
                    payMenu.checkOrder = mOrderBean != null && mOrderBean!!.processType == 1
                    payMenu.handlerAlipay = mHandlerAlipay
                    try {
                        payMenu.showMenu(this@PayResultActivity, mContentView!!)
                    } catch (e: StatusErrorException) {
                        // A StatusErrorException from the menu is answered with a toast, and
                        // onLook then routes to details anyway.
                        showToast(R.string.pay_requst_falite)
                        onLook(null)
                    }

                }
            }
        })

    }

    /**
     * A processType 1 order opens OrderDetailsActivity directly. Any other case, including a null
     * order, fetches the order again so getOrderDetails2 can pick the details screen.
     */
    @TrackClick(eventName = "查看订单详情", location = "支付结果界面", value = R.id.look)
    fun onLook(v: View?) {
        if (mOrderBean != null && mOrderBean!!.processType == 1) {
            val intent = Intent(this, OrderDetailsActivity::class.java)
            intent.putExtra("mOrderId", orderId)
            startActivity(intent)
            finish()
        } else {
            getOrderDetails2()
        }
    }

    @TrackClick(eventName = "返回主界面", location = "支付结果界面", value = R.id.back)
    private fun onMain(v: View) {
        startActivity(Intent(this, Main2Activity::class.java))
        finish()
    }

    /**
     * Status 1 or 2 sends a cancelPay request with userId and orderSn and finishes only when the
     * reply code is "1000". Any other status, or no order, finishes at once.
     */
    @TrackClick(eventName = "取消订单", location = "支付结果界面", value = R.id.cancel)
    private fun onCancel(v: View) {
        if (mOrderBean != null) {
            if (mOrderBean!!.status == 1 || mOrderBean!!.status == 2) {
                val map = ArrayMap<String, Any>(2)
                map.put("userId", Preferences.getInstance().userId)
                map.put("orderSn", mOrderBean!!.orderNo)
                (requestHttp(HttpApiService::class.java, "order\$cancelPay", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any>(map)) as Observable<HttpResult<*>>)
                        .subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                            override fun onCompleted(t: HttpResult<*>) {
                                if ("1000" == t.code) {
                                    finish()
                                }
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
     * Read from the launching intent on every access and passed onward as the "mOrderId" extra.
     */
    val orderId: String
        get() = intent.getStringExtra("orderId")

    /**
     * This fetch neither checks the reply code nor updates mOrderBean; it only chooses which
     * details screen to open, then finishes this one.
     */
    private fun getOrderDetails2() {
        val observable = requestHttpNo(HttpApiService::class.java, "getOrderDetails", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(orderId))
        (observable as Observable<*>)
                .subscribe(object : HttpResultCall<HttpResult<OrderBean>>(applicationContext) {
                    override fun onCompleted(orderBean: HttpResult<OrderBean>?) {
                        // A non-empty drierPassword routes to OrderDetails2Activity; otherwise
                        // OrderDetailsActivity opens.
                        val l = orderBean?.data?.drierPassword?.length ?: 0
                        // 有烘干密码时打开烘干订单详情
                        if (l > 0) {
                            val intent = Intent(this@PayResultActivity, OrderDetails2Activity::class.java)
                            intent.putExtra("mOrderId", orderId)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this@PayResultActivity, OrderDetailsActivity::class.java)
                            intent.putExtra("mOrderId", orderId)
                            startActivity(intent)
                            finish()
                        }
                    }
                })
    }

    /**
     * A reply without code "1000" always leads to reCheckOder. Each reply that arrives leads to
     * exactly one of onLook, initView or another fetch.
     */
    fun getOrderDetails() {
        val observable = requestHttpNo(HttpApiService::class.java, "getOrderDetails", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(orderId))
        (observable as Observable<*>)
                .subscribe(object : HttpResultCall<HttpResult<OrderBean>>(applicationContext) {
                    override fun onCompleted(orderBean: HttpResult<OrderBean>?) {
                        if ("1000" == orderBean?.code) {
                            mOrderBean = orderBean!!.data

                            // processType 2 orders count as paid only at status 5; any other
                            // status is checked again.
                            if (mOrderBean != null && mOrderBean!!.processType == 2) {
                                if (mOrderBean!!.status == 5) {
                                    initView(true)
                                } else {
                                    reCheckOder()
                                }
                            } else {
                                // For other orders, status below 1 or above 4 goes straight to
                                // details. Status 3 or 4 shows success, and 1 or 2 is checked
                                // again. For example, status 6 calls onLook, and status 2 triggers
                                // a refetch.
                                if (mOrderBean!!.status >= 1) {
                                    if (mOrderBean!!.status > 4) {
                                        onLook(null)
                                        return
                                    }
                                } else {
                                    onLook(null)
                                    return
                                }
                                if (mOrderBean!!.status == 3 || mOrderBean!!.status == 4) {
                                    initView(true)
                                } else {
                                    reCheckOder()
                                }
                            }
                        } else {
                            reCheckOder()
                        }
                    }
                })

    }

    /**
     * Retries have no delay; each new request starts when the previous reply arrives. A reply 4800
     * ms after startTime triggers another fetch, while one at 5200 ms shows the failure card.
     */
    private fun reCheckOder() {
        if (System.currentTimeMillis() - startTime <= 5000) {
            getOrderDetails()
        } else {
            initView(false)
        }
    }

    /**
     * Called from onCreate, from onActivityResult and, by reflection, from PayHandler. Each call
     * opens a fresh 5000 ms window and hides the card until the new verdict arrives.
     */
    private fun doPayResult(payCode: Int) {
        showProgress("正在查询结果…")
        startTime = System.currentTimeMillis()
        mLayout.visibility = View.INVISIBLE
        getOrderDetails()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from this cleanup is caught and ignored, so the remaining steps are
        // skipped once one step throws.
        try {
            if (mHandlerAlipay != null) {
                mHandlerAlipay!!.removeCallbacksAndMessages(null)
            }
            mHandlerAlipay = null
            if (subscription != null) {
                // The field is cleared only when the timer was still active; an already finished
                // subscription keeps its reference.
                if (!subscription!!.isUnsubscribed) {
                    subscription!!.unsubscribe()
                    subscription = null
                }
            }
            if (r != null) {
                unregisterReceiver(r)
            }
        } catch (e: Exception) {
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == Constants.SCORE_PAY && resultCode == Activity.RESULT_OK) {
            // A missing data intent or payCode extra becomes 0; either way the check restarts from
            // scratch.
            doPayResult(data?.getIntExtra("payCode", 0) ?: 0)
        }
    }

    /**
     * Holds the activity as a plain object, together with its class. A PAY_RESULT message makes it
     * find doPayResult(int) by reflection and invoke it on that object; messages with any other
     * what value are ignored.
     */
    class PayHandler(activity: Activity, clazz: Class<*>) : Handler() {
        private val clazz: Class<*>
        private var obj: Any?
        init {
            this.obj = activity
            this.clazz = clazz
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == Constants.PAY_RESULT) {
                // 通过反射调用 Activity 的 doPayResult
                try {
                    // Int::class.java is the primitive int type, which matches
                    // doPayResult(payCode: Int). setAccessible is needed because that method is
                    // private.
                    val method = clazz.getDeclaredMethod("doPayResult", Int::class.java)
                    try {
                        method.isAccessible = true
                        // msg.obj is passed as the int argument, so it needs to hold an Integer
                        // for the call to go through; reflection failures are only printed.
                        method.invoke(obj, msg.obj)
                    } catch (e: IllegalAccessException) {
                        ThrowableExtension.printStackTrace(e)
                    } catch (e: InvocationTargetException) {
                        ThrowableExtension.printStackTrace(e)
                    }

                } catch (e: NoSuchMethodException) {
                    ThrowableExtension.printStackTrace(e)
                }

            }

        }
    }
}
