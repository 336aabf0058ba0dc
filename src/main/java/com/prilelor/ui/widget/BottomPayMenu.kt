/*
 * Shows a bottom popup where the user pays an order by Alipay, WeChat or wallet balance, then
 * hands the chosen method to a payment screen or to a wallet-balance check. Callers set type,
 * orderBean and checkOrder first and then call showMenu. showMenu checks the order status, builds
 * the layout, fills the tip and amount text, wires the click listeners and fetches the wallet
 * balance to preselect a method. The pay button can run a server order check before calling pay.
 * Closing the popup cancels the order on the server unless cancel has been set to true, which a
 * successful order check does.
 */
package com.prilelor.ui.widget

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.ex.StatusErrorException
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.PayToDto
import com.prilelor.ui.activity.AccountActivity
import com.prilelor.ui.activity.AppToPayActivity
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.getStringFormatted
import com.prilelor.utils.isWeChatInstalled
import com.prilelor.utils.app.getScreenWH

import java.util.concurrent.atomic.AtomicInteger

import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker

import rx.Observable

/**
 * type picks the title and tip text in showMenu: 0 gives the reservation text, and any other value
 * gives the text for a machine that starts at once.
 */
class BottomPayMenu(@set:JvmName("assignType") var type: Int) : BasePopupWindow() {
    /**
     * While false, the close button calls cancelOrder. It becomes true after a successful order
     * check, so closing afterwards leaves the order alone. It is read with !!, so null throws
     * there.
     */
    private var cancel: Boolean? = false
    /*
     * type, orderBean and checkOrder are set both as properties (the mode screens) and through
     * the set functions below; the property setters get other JVM names so the two do not clash.
     */
    @set:JvmName("assignOrderBean")
    var orderBean: OrderBean? = null
    /**
     * When true (the default), the pay button first sends an order check request and pays only on
     * code "1000". When false, it pays at once.
     */
    @set:JvmName("assignCheckOrder")
    var checkOrder: Boolean? = true

    /**
     * Needs a non-null orderBean. Only orders with status 1 or 2 are cancelled on the server; any
     * other status just finishes the activity without a request.
     */
    fun cancelOrder(activity: Activity) {
        if (orderBean!!.status !=1 && orderBean!!.status !=2) {
            activity.finish()
            return
        }
        val args = ArrayMap<String, Any?>(2)
        args.put("userId", Preferences.instance.userId)
        args.put("orderSn", orderBean!!.orderNo)
        // The loading dialog is handed to HttpResultCall, which owns it for the length of the
        // request.
        val dialog = WeiboDialogUtils.createLoadingDialog(activity, "正在取消...")!!
        dialog.show()
        val observable = HttpManage.invokeApi(HttpApiService::class.java, "order\$cancelPay",
            arrayOf(ArrayMap::class.java), arrayOf<Any>(args)) as Observable<HttpResult<*>>
        observable.subscribe(object : HttpResultCall<HttpResult<*>>(dialog) {
            // The popup is dismissed on every response. The activity finishes only when the code
            // is not "1000", which also holds when result is null.
            override fun onResult(result: HttpResult<*>?) {
                this@BottomPayMenu.dismiss()
                if (result?.code!="1000"){
                    activity.finish()
                }
            }
        })
    }

    /**
     * Fetches the balance again at the moment of paying and compares it with the order's spend
     * parsed as an Integer. For example, balance 500 and spend "800" opens a recharge dialog
     * leading to AccountActivity. Balance 800 and spend "800" launches AppToPayActivity with
     * payType 3 and dismisses the popup.
     */
    private fun checkAccountMonye(payType: Int, activity: Activity) {
        val walletObservable = HttpManage.invokeApi(HttpApiService::class.java, "wallet",
            arrayOf(String::class.java), arrayOf<Any>(Preferences.instance.userId)) as
            Observable<HttpResult<Int>>
        val dialog = WeiboDialogUtils.createLoadingDialog(activity, "支付中...")!!
        dialog.show()
        walletObservable.subscribe(object : HttpResultCall<HttpResult<Int>>(dialog) {
            override fun onResult(result: HttpResult<Int>?) {
                if (result!!.code == "1000") {
                    if (result.data!! < Integer.valueOf(orderBean!!.spend ?: "")) {
                        AlertDialog.Builder(activity).setCancelable(false)
                            .setMessage("亲，您的余额不足！")
                            .setNegativeButton("取消", DialogInterface.OnClickListener { di, _ -> di.dismiss() })
                            .setPositiveButton("充值",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        activity.startActivity(Intent(activity, AccountActivity::class.java))
                                        di.dismiss()
                                    }

                                }).create().show()
                    } else {
                        // Builds the same PayToDto fields as the non-wallet branch of pay, with
                        // payType carrying the wallet choice.
                        val dto = PayToDto()
                        dto.appId = orderBean!!.p_appId
                        dto.orderNo = orderBean!!.orderNo
                        dto.spend = orderBean!!.spend
                        dto.orderId = orderBean!!.id
                        dto.payType = payType
                        dto.payBody = getStringFormatted(R.string.pay_subject, "")
                        dto.paySubject = getStringFormatted(R.string.pay_body, "")
                        AppToPayActivity.launch(activity, dto)
                        this@BottomPayMenu.dismiss()
                    }
                } else {
                    // A failed balance lookup only shows a toast pointing the user to other
                    // payment types; the popup stays open.
                    val message = getStringFormatted(R.string.other_paytypes, null)
                    Toast.makeText(AppApplication.INSTANCE, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Resets every view in views to unselected, then marks tView. Callers pass tView inside views
     * too, so this order is needed: selecting first would be undone by the reset.
     */
    private fun selectImage(tView: ImageView, vararg views: ImageView) {
        for (view in views) {
            view.setImageResource(R.drawable.mode_item_unselected)
        }
        tView.setImageResource(R.drawable.mode_item_selected)
    }

    /**
     * Throws NullPointerException when orderBean is unset and StatusErrorException when the status
     * is neither 1 nor 2. It returns this so callers can chain.
     */
    @Throws(StatusErrorException::class)
    fun showMenu(activity: Activity, parent: View): BottomPayMenu {
        if (orderBean == null) {
            throw NullPointerException("BottomPayMenu --> showMenu --> this.mOrderBean == null")
        }
        if (orderBean!!.status != 2 && orderBean!!.status != 1)
            throw StatusErrorException("order status is error - - - - >(" +
                " washStatus = ${orderBean!!.status})")
        Tracker.getInstance(activity.applicationContext).trackMethodInvoke("支付", "弹出支付界面")
        val layout = createContainer(activity)
        val payLayout = View.inflate(activity, R.layout.layout_pay_mode, null)
        val alipay_chose = payLayout.findViewById(R.id.alipay_chose) as ImageView
        val wechatpay_chose = payLayout.findViewById(R.id.wechatpay_chose) as ImageView
        val accountpay_chose = payLayout.findViewById(R.id.accountpay_chose) as ImageView
        val tvTitle = payLayout.findViewById(R.id.title) as TextView
        val tvAccount = payLayout.findViewById(R.id.account_money) as TextView
        val payTip = payLayout.findViewById(R.id.pay_tip) as TextView
        val tvMoney = payLayout.findViewById(R.id.money) as TextView
        val stringBuffer : StringBuffer;
        if (type==0){
            tvTitle.setText(R.string.yuyue_used)
            stringBuffer=StringBuffer("支付成功后为您锁定洗衣机<font color='#FF0000'>15分钟</font>，过时未使用不会退款")
        }else{
            tvTitle.setText(R.string.yuyuem_used)
            stringBuffer=StringBuffer("支付成功后洗衣机将自动启动，请确认衣服已放入桶内")
        }
        if (orderBean?.processType == 2) {
            stringBuffer.delete(0, stringBuffer.length)
            if (orderBean?.deviceType==6){
                stringBuffer.append("付款成功后尽快取走商品！")
            }else{
                stringBuffer.append("获得验证码可启动设备")
            }
        } else if (orderBean?.processType == 1 && orderBean?.deviceType==7) {
            stringBuffer.delete(0, stringBuffer.length)
            stringBuffer.append("支付成功后洗鞋机将自动启动，请确认鞋子已放入桶内！")
        }

        val text="请在<font color='#FF0000'>3分钟</font>内完成支付，$stringBuffer"
        var sbText= StringBuffer(text)
        // Html.fromHtml renders the font tags, so the time spans in the tip show in red.
        payTip.text=Html.fromHtml(sbText.toString())
        // If formatMoney gives "12.50", the text is "12.50元". The span runs from 0 to the index of
        // "元", so only the number gets the larger size and color.
        sbText= StringBuffer("${PhoneUtil.formatMoney(orderBean!!.spend)}元")
        val ssb = SpannableStringBuilder(sbText)
        ssb.setSpan(TextAppearanceSpan(null, 0, getDimensionPixelSizeById(R.dimen.sp_32),
            ColorStateList.valueOf(getColorById(R.color.color_F73)), null), 0,
            sbText.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tvMoney.text = ssb
        val money = AppApplication.INSTANCE.resources.getString(R.string.wallet_balance)
        tvAccount.text = String.format(money, "0.00")
        /** 支付方式(1支付宝,2微信,3余额) */
        val payMode = AtomicInteger(3)
        val balance = AtomicInteger(0)
        setClickListeners(payLayout, View.OnClickListener {
            payMode.set(1)
            selectImage(alipay_chose, alipay_chose, wechatpay_chose, accountpay_chose)
        }, R.id.ali_pay_layout)
        this.setClickListeners(payLayout, View.OnClickListener {
            selectImage(wechatpay_chose, alipay_chose, wechatpay_chose, accountpay_chose)
            payMode.set(2)
        }, R.id.wechat_pay_layout)
        setClickListeners(payLayout, View.OnClickListener {
            selectImage(accountpay_chose, alipay_chose, wechatpay_chose, accountpay_chose)
            payMode.set(3)
        }, R.id.account_pay_layout)
        // Closing cancels the order only while cancel is false. It then tracks the event and
        // dismisses the popup either way.
        this.setClickListeners(payLayout, object : NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                if (!cancel!!) {
                    cancelOrder(activity)
                }
                Tracker.getInstance(activity.applicationContext).trackMethodInvoke("支付", "关闭支付界面")
                this@BottomPayMenu.dismiss()
            }
        }, R.id.close)

        payLayout.findViewById<View>(R.id.pay_btn).setOnClickListener(object : NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                super.onNoDoubleClick(v)
                // WeChat needs the app installed. Without it, a toast shows and nothing is paid.
                if (payMode.get() == 2) {
                    val ctx = v.context.applicationContext
                    if (!ctx.isWeChatInstalled()) {
                        Toast.makeText(AppApplication.INSTANCE,
                            R.string.wx_unistall, Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                if (!checkOrder!!) {
                    pay(payMode.get(), activity)
                } else {
                    val args = ArrayMap<String, Any?>(2)
                    args.put("userId", Preferences.instance.userId)
                    args.put("orderId", orderBean!!.id)
                    val observable = HttpManage.invokeApi(HttpApiService::class.java, "order\$check",
                        arrayOf(ArrayMap::class.java), arrayOf(args)) as Observable<HttpResult<*>>
                    // No loading dialog is passed here. On "1000", cancel is set before paying so
                    // a later close does not cancel the order just checked. Otherwise the server
                    // message is shown.
                    observable.subscribe(object : HttpResultCall<HttpResult<*>>() {
                        override fun onResult(result: HttpResult<*>?) {
                            if ("1000" == result!!.code) {
                                cancel = true
                                pay(payMode.get(), activity)
                            } else {
                                Toast.makeText(
                                    activity.applicationContext,
                                    result.message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }

                    })
                }
            }
        })
        // On success, shows the formatted balance and preselects a method. For example, balance
        // 300 and spend "500" selects WeChat (2), while balance 500 and spend "500" selects wallet
        // (3), since equality is not "less than". This replaces any choice the user made before
        // the response.
        val observable = HttpManage.invokeApi(HttpApiService::class.java, "wallet",
            arrayOf(String::class.java), arrayOf<Any>(Preferences.instance.userId)) as Observable<HttpResult<Int>>
        observable.subscribe(object : HttpResultCall<HttpResult<Int>>() {
            override fun onResult(result: HttpResult<Int>?) {
                if (result!!.code == "1000") {
                    tvAccount.text = String.format(money,
                        PhoneUtil.formatMoney(result.data!!.toString()))
                    balance.set(result.data!!)
                    val defaultPayMode = if (result.data!! < Integer.valueOf(orderBean?.spend ?: "")) {
                        selectImage(wechatpay_chose, alipay_chose, wechatpay_chose,
                            accountpay_chose)
                        2
                    } else {
                        selectImage(accountpay_chose, alipay_chose, wechatpay_chose,
                            accountpay_chose)
                        3
                    }
                    payMode.set(defaultPayMode)
                } else {
                    tvAccount.text = String.format(money, "0.00")
                }

            }
        })
        // The container fills the screen and uses bottom gravity, so payLayout sits at the bottom
        // at full width.
        payLayout.setLayoutParams(ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        layout.gravity = Gravity.BOTTOM
        layout.addView(payLayout)
        this.width = getScreenWH()[0]
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        // With focusable and outside-touchable set, a touch outside the content dismisses the
        // PopupWindow.
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.contentView = layout
        val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        this.setSoftInputMode(softInputMode)
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        // The background is cleared after showing, and update() applies the change to the popup
        // already on screen.
        this.setBackgroundDrawable(null)
        this.update()
        return this
    }

    /**
     * Non-wallet types dismiss the popup and go straight to AppToPayActivity. The wallet type
     * keeps the popup open behind a confirm dialog, and checkAccountMonye dismisses it only once
     * payment is launched.
     */
    fun pay(payType: Int, activity: Activity) {
        if (isShowing && payType != 3) {
            this.dismiss()
        }
        if (payType == 3) {
            AlertDialog.Builder(activity).setCancelable(false)
                .setTitle("洗衣机消费")
                .setMessage("钱包消费${PhoneUtil.formatMoney(orderBean!!.spend)}元，确定支付吗？")
                .setNegativeButton("取消", DialogInterface.OnClickListener { di, _ -> di.dismiss() })
                .setPositiveButton("确定支付",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            di.dismiss()
                            // The confirm dialog is closed first, and then the balance is checked
                            // against spend before any payment starts.
                            checkAccountMonye(payType, activity)
                        }
                    })
                .create().show()
        } else {
            val dto = PayToDto()
            dto.appId = orderBean!!.p_appId
            dto.orderNo = orderBean!!.orderNo
            dto.spend = orderBean!!.spend
            dto.orderId = orderBean!!.id
            dto.payType = payType
            dto.payBody = getStringFormatted(R.string.pay_subject, "")
            dto.paySubject = getStringFormatted(R.string.pay_body, "")
            AppToPayActivity.launch(activity, dto)
        }
    }

    /**
     * Lets callers preset cancel; true stops the close button from cancelling the order.
     */
    fun setCancel(cancel: Boolean?) {
        this.cancel = cancel
    }

    fun setCheckOrder(checkOrder: Boolean?) {
        this.checkOrder = checkOrder
    }

    fun setOrderBean(mOrderBean: OrderBean?) {
        this.orderBean = mOrderBean
    }

    fun setType(type: Int) {
        this.type = type
    }
}
