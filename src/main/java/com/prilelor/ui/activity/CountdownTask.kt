/*
 * Counts down the order's remaining time, one second per timer run, and writes it as a red mm:ss
 * span into the mTime text. Each run hops to the UI thread, because the task itself runs on the
 * Timer's thread. When less than a second is left, it hides the start and pay buttons, asks the
 * presenter to reload the order and cancels the activity's timer.
 */
package com.prilelor.ui.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.prilelor.R
import com.prilelor.utils.sp2px
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.TimerTask

class CountdownTask(
        private val activity: MOrderDetailsActivity,
        private val type: Int
): TimerTask() {

    /**
     * Milliseconds remaining, read once at construction; it throws if orderBean is null.
     */
    private var timeNum: Long = activity.orderBean!!.haomiao

    override fun run() {
        activity.runOnUiThread {
            if (timeNum < 1000) {
                val views = arrayOf<View>(activity.findViewById<Button>(R.id.mBtnStart), activity.findViewById<Button>(R.id.mBtnOrderPay))
                activity.setViewsVisibility(View.GONE, *views)

                val orderId = activity.orderId
                orderId?.let {
                    activity.presenter?.getOrderBean(orderId)
                }
                activity.timer?.cancel()
                return@runOnUiThread
            } else {
                // The decrement happens before display, so a start value of 65000 first shows
                // 64000 as 01:04.
                timeNum -= 1000
            }
            // UTC keeps the local offset out of formatting the duration as if it were a date.
            val formatter = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
            val text = "请在" + formatter.format(timeNum) + "内启动洗衣机，\n否则将取消设备预选状态"
            val text_0 = "请在" + formatter.format(timeNum) + "内完成支付，\n否则将无法完成订单"
            // Type 0 shows the payment prompt and type 1 the start-machine prompt; any other type
            // leaves the text unchanged.
            when (type) {
                0 -> {
                    val message = SpannableStringBuilder(text_0)
                    // The span runs from just after 在 to just before 内, covering exactly the mm:ss
                    // digits.
                    message.setSpan(TextAppearanceSpan(null, Typeface.NORMAL, sp2px(22f).toInt(),
                        ColorStateList.valueOf(Color.RED), null),
                        text_0.indexOf("在") + 1, text_0.indexOf("内"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    val tv = activity.findViewById<TextView>(R.id.mTime)
                    tv.text = message
                }
                1 -> {
                    val message = SpannableStringBuilder(text)
                    message.setSpan(TextAppearanceSpan(null, Typeface.NORMAL, sp2px(22f).toInt(),
                        ColorStateList.valueOf(Color.RED), null),
                        text.indexOf("在") + 1, text.indexOf("内"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    val tv = activity.findViewById<TextView>(R.id.mTime)
                    tv.text = message
                }
            }
        }
    }
}
