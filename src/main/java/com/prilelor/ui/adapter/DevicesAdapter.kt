/*
 * Binds laundry device rows. Each row shows a name, an icon and an action label whose text, colour
 * and background depend on device type, online status and wash status. Clicking a row hands the
 * bean to checkDeviceOrder with the host activity. A working device with a remaining time starts a
 * minute countdown, which is stored on its holder. CountdownAction updates the label on each tick
 * and puts the row back to the usable look at the end. Holders are recycled, so bindView cancels
 * any earlier countdown and resets every view to its default before applying the bean's state.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.LaundryBean
import com.prilelor.ui.activity.checkDeviceOrder
import com.prilelor.ui.activity.getAvailableDeviceIconRes
import com.prilelor.ui.activity.getDeviceIconRes
import com.prilelor.utils.Logcat
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.getDrawableById
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import rx.functions.Action1
import java.util.concurrent.TimeUnit

@Layout(R.layout.adapter_devices)
@SuppressLint("NonConstantResourceId")
class DevicesAdapter(context: Context, data: List<LaundryBean>) : HolderAdapter<LaundryBean>(context, data) {

    init {
        // The cast needs mContext to be an Activity; any other context fails with
        // ClassCastException on the first click.
        setOnItemClickListener(object : OnItemClickListener<LaundryBean> {
            override fun onItemClick(itemView: View, bean: LaundryBean, position: Int) {
                Logcat.d("DevicesAdapter --> init --> setOnItemClickListener")
                checkDeviceOrder(mContext as Activity, bean, 0)
            }
        })
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        viewHolder as ViewHolders
        // Without this, a countdown started for the bean this holder showed earlier would keep
        // writing into the recycled row.
        viewHolder.countdown?.unsubscribe()
        //商户名称
        viewHolder.mAddress?.text = bean.showName
        //去使用
        viewHolder.mUseress?.text = "立即使用"
        viewHolder.mUseress?.setTextColor(getColorById(R.color.text_black_333))
        viewHolder.mUseress?.background = null
        //商户名称字体颜色
        viewHolder.mAddress?.setTextColor(getColorById(R.color.text_black_666))
        //默认显示可用图标
        viewHolder.mIcon?.setImageResource(getDeviceIconRes(bean.type, bean.onOffStatus))
        //默认隐藏使用时间
        viewHolder.leftTimeContainer?.visibility = View.GONE
        // The working branch may set an 8dp top margin, so the margin is zeroed on every bind to
        // clear it from a recycled row.
        var layoutParams = viewHolder.mAddress?.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        viewHolder.mAddress?.layoutParams = layoutParams
        // Rows of type 3 or 9 skip all status handling and keep the defaults set above, whatever
        // their statuses.
        if (bean.type != 3 && bean.type != 9) {
            viewHolder.mUseress?.text = bean.status_2
            // An offline row shows status_2 with both texts greyed.
            if (bean.onOffStatus == 0) { // onOff 设备不在线
                viewHolder.mUseress?.setTextColor(getColorById(R.color.color_A6))
                viewHolder.mAddress?.setTextColor(getColorById(R.color.color_A6))
            } else { // 设备在线
                // Only an online row with washStatus 2 gets the available icon and the button
                // background.
                if (bean.washStatus == 2) {     //可使用
                    viewHolder.mIcon?.setImageResource(getAvailableDeviceIconRes(bean.type))
                    viewHolder.mUseress?.text = "立即使用"
                    viewHolder.mUseress?.background = getDrawableById(R.drawable.button_use_right_now_2)
                } else {                       //工作中
                    // 工作中展示工作剩余时间
                    if (bean.residualTime != null && bean.residualTime != "0") {
                        val time = bean.residualTime?.toInt() ?: 0
                        viewHolder.leftTimeContainer?.visibility = View.VISIBLE
                        layoutParams = viewHolder.mAddress?.layoutParams as LinearLayout.LayoutParams
                        layoutParams.setMargins(0, getDimensionPixelSizeById(R.dimen.dp_8), 0, 0)
                        viewHolder.mAddress?.layoutParams = layoutParams
                        // The first text uses the raw string, e.g. "5" shows "5 分钟" before the
                        // first tick rewrites it.
                        viewHolder.leftTime?.text = "%s 分钟".format(bean.residualTime)
                        // interval emits 0 at once and then once a minute, and take(time + 1) stops it
                        // after time + 1 ticks. For example, time=3 shows 3, 2 and 1 分钟, then restores the row.
                        viewHolder.countdown = Observable.interval(0, 1, TimeUnit.MINUTES)
                            .take(time + 1).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(CountdownAction<Long>(time, viewHolder))
                    }
                    // The status label is set whether or not a countdown started, e.g. washStatus
                    // 3 shows "预约中".
                    viewHolder.mUseress?.text = when (bean.washStatus) {
                        1 -> "运行中"
                        3 -> "预约中"
                        else -> "未知"
                    }
                    viewHolder.mUseress?.setTextColor(getColorById(R.color.text_blue_39F))
                    viewHolder.mUseress?.background = null
                    viewHolder.mAddress?.setTextColor(getColorById(R.color.text_black_666))
                }
            }
        }
        // The label is made visible on every branch, including types 3 and 9.
        viewHolder.mUseress?.visibility = View.VISIBLE
    }

    inner class ViewHolders(view: View) : BaseViewHolder(view) {

        init {
            // The rounded background is applied once, when the holder is created, not on each
            // bind.
            view.setBackgroundResource(R.drawable.shape_radius)
        }

        @ViewIn(R.id.use)
        var mUseress: TextView? = null

        @ViewIn(R.id.laundry_address)
        var mAddress: TextView? = null

        @ViewIn(R.id.left_time)
        var leftTime: TextView? = null

        @ViewIn(R.id.left_time_container)
        var leftTimeContainer: LinearLayout? = null

        @ViewIn(R.id.icon)
        var mIcon: ImageView? = null

        /**
         * Null until a working row is bound. It is unsubscribed at the start of the next bind of
         * this holder.
         */
        var countdown: Subscription? = null

    }

    /**
     * It is nested rather than inner, so it reaches the views only through the holder passed in.
     * With minutes=1, tick 0 writes "1 分钟" and tick 1 restores the row.
     */
    class CountdownAction<T>(private val minutes: Int, private val holders: ViewHolders) : Action1<Long> {
        override fun call(tick: Long) {
            // tick is a Long, so time is a Long. It reaches 0 on the last tick that take lets
            // through.
            val time = minutes - tick
            if (time > 0) {
                holders.leftTime?.text = "%s 分钟".format(time)
            } else {
                // The icon is left as bindView set it; only the label, colour, background and
                // margin return to the usable look.
                holders.leftTimeContainer?.visibility = View.GONE
                val layoutParams = holders.mAddress?.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
                holders.mAddress?.layoutParams = layoutParams
                holders.mUseress?.text = "立即使用"
                holders.mUseress?.background = getDrawableById(R.drawable.button_use_right_now_2)
                holders.mUseress?.setTextColor(getColorById(R.color.text_black_333))
            }
        }
    }

}
