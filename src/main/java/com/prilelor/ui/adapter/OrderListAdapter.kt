/*
 * Binds each OrderBean in the list to a row view. The row shows a status label and color chosen
 * from bean.status (and, for status 3, from orderFrom), the order time, address and password text,
 * a device-type label with its color and background, and a password panel shown only for some
 * orders. Two optional ads ride on rows: the top ad image on position 0 and the bottom ad block on
 * position 1, each set up only when its AdDto is set. Touch listeners write tap coordinates into
 * the matching ad map, and the click listener adds a timestamp and size, copies the map and hands
 * the copy to handleAdClick in a coroutine. The AdDto and map fields are read at bind time, so
 * rows already bound pick up changes only when they are bound again.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.OrderBean
import com.prilelor.ui.activity.getDeviceTypeName
import com.prilelor.ui.activity.getGradientDrawableRes
import com.prilelor.ui.activity.getLabelColorRes
import com.prilelor.ui.listener.handleAdClick
import com.prilelor.utils.Logcat
import com.prilelor.utils.formatDotDateTime
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDrawableById
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@SuppressLint("NonConstantResourceId")
@Layout(R.layout.adapter_order_item)
class OrderListAdapter(context: Context, data: MutableList<OrderBean>) :
    HolderAdapter<OrderBean>(context, data) {
    /**
     * Top ad data; when non-null, bindView shows ivDiscount on row 0 and hides it on every other
     * row.
     */
    var topAdDto: AdDto? = null
    var bottomAdDto: AdDto? = null
    /**
     * Report parameters for the top ad; touches add down and up coordinates, and a click adds
     * timestamp and size before a copy is reported. When null, nothing is recorded and no report
     * is sent, since every use goes through ?.
     */
    var topAdMap: HashMap<String, String>? = null
    /**
     * Same role as topAdMap, for the bottom ad block on row 1.
     */
    var bottomAdMap: HashMap<String, String>? = null

    /**
     * Rows are bound through ViewHolders, whose fields are filled from their ViewIn ids; bindView
     * casts the holder back to this type.
     */
    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        val holder = viewHolder as ViewHolders
        // Each listed status sets both text and color, and statuses 6 and 7 share the same string
        // and color. A status outside 0 to 13 matches no branch, so the label keeps whatever text
        // and color the reused view already had.
        when (bean.status) {
            0->{
                holder.mOrderStatus?.setText(R.string.no_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#6684EA"))
            }
            1->{
                holder.mOrderStatus?.setText(R.string.nopay_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#F12626"))
            }
            2->{
                holder.mOrderStatus?.setText(R.string.payFault_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#999999"))
            }
            3->{
                // For status 3, orderFrom 1 and 2 pick fixed strings and any other value shows
                // washStatusString; the color is then set the same for all three.
                when(bean.orderFrom){
                    1->{
                        holder.mOrderStatus?.setText(R.string.timeout_order)
                    }
                    2->{
                        holder.mOrderStatus?.setText(R.string.timeout2_order)
                    }
                    else->{
                        holder.mOrderStatus!!.text = bean.washStatusString
                    }
                }
                holder.mOrderStatus?.setTextColor(Color.parseColor("#08c847"))

            }
            4->{
                // Status 4 shows washStatusString as given, in the same color as status 3.
                holder.mOrderStatus!!.text = bean.washStatusString
                holder.mOrderStatus.setTextColor(Color.parseColor("#08c847"))
            }
            5->{
                holder.mOrderStatus?.setText(R.string.finished_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#999999"))
            }
            6->{
                holder.mOrderStatus?.setText(R.string.refunding_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#6684EA"))
            }
            7->{
                holder.mOrderStatus?.setText(R.string.refunding_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#6684EA"))
            }
            8->{
                holder.mOrderStatus?.setText(R.string.refundFault_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#6684EA"))
            }
            9->{
                holder.mOrderStatus?.setText(R.string.refunded_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#999999"))
            }
            10->{
                holder.mOrderStatus?.setText(R.string.timeout3_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#999999"))
            }
            11->{
                holder.mOrderStatus?.setText(R.string.pay_timeout_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#999999"))
            }
            12->{
                holder.mOrderStatus?.setText(R.string.canceled_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#999999"))
            }
            13->{
                holder.mOrderStatus?.setText(R.string.onrefund_order)
                holder.mOrderStatus?.setTextColor(Color.parseColor("#6684EA"))
            }
        }
        // createTime is formatted by formatDotDateTime; the time, address and password views are
        // asserted with !!, so the row layout must contain them.
        holder.mOrderTime!!.text = formatDotDateTime(bean.createTime)
        holder.mOrderAddress!!.text = bean.baseName
        holder.mOrderAuthot!!.text = bean.drierPassword

        // deviceType is read three times with !!, so a bean with a null deviceType throws here; it
        // picks the type label, the label color resource and the background drawable of the time
        // container.
        val typeName = getDeviceTypeName(bean.deviceType!!)
        holder.image?.text=typeName
        val colorTemp = getLabelColorRes(bean.deviceType!!)
        if(holder.image!=null){
            holder.image?.setTextColor(getColorById(colorTemp))
        }
        Logcat.d("textTemp = $typeName\tcolorTemp = $colorTemp\tbean.deviceType = ${bean.deviceType}")
        holder.item_order_time_container?.background = getDrawableById(getGradientDrawableRes(bean.deviceType!!))

        // The password panel shows only when processType is 2, status is 5 through 9 or 13, and
        // drierPassword has exactly six characters; any failed test hides it. Example: processType
        // 2, status 7 and a six-character password give VISIBLE, while the same order with status
        // 10 gives GONE.
        if(bean.processType!=2
                ||!((bean.status in 5..9) || bean.status == 13)
                ||bean.drierPassword==null
                ||bean.drierPassword!!.length!=6){
            holder.mLayout?.visibility=View.GONE
        }else{
            holder.mLayout?.visibility=View.VISIBLE
        }

        // Listeners are assigned again on every bind, so they always refer to the holder being
        // bound now.
        if(topAdDto!=null){
            if(position==0){
                holder.ivDiscount?.visibility = View.VISIBLE
                // A click fires after ACTION_UP, so by then the touch listener below has stored
                // both the down and up coordinates in topAdMap.
                holder.ivDiscount?.setOnClickListener {
                    // Width and height come from layout params, so they are the declared values,
                    // which can be the MATCH_PARENT or WRAP_CONTENT constants rather than a
                    // measured size.
                    val layoutParams = holder.ivDiscount!!.layoutParams as ConstraintLayout.LayoutParams
                    topAdMap?.put("__TS__",  System.currentTimeMillis().toString())
                    topAdMap?.put("__WIDTH__",  layoutParams.width.toString())
                    topAdMap?.put("__HEIGHT__",  layoutParams.height.toString())
                    // The map is copied before launching so that later touches writing into
                    // topAdMap cannot change the report already being sent.
                    val report = topAdMap?.let { HashMap(it) }
                    // GlobalScope is not tied to the view or the screen, so the report coroutine
                    // keeps running after the list goes away.
                    GlobalScope.launch() {
                        report?.let {it1->
                            handleAdClick(mContext,topAdDto,it1)
                        }
                    }
                }
                // Records touch coordinates for the ad click report
                holder.ivDiscount?.setOnTouchListener{ view:View, motionEvent:MotionEvent->
                    when(motionEvent.actionMasked) {
                        MotionEvent.ACTION_DOWN->{
                            topAdMap?.put("__DOWN_X__",motionEvent.x.toInt().toString())
                            topAdMap?.put("__DOWN_Y__",motionEvent.y.toInt().toString())
                        }
                        MotionEvent.ACTION_UP->{
                            topAdMap?.put("__UP_X__",motionEvent.x.toInt().toString())
                            topAdMap?.put("__UP_Y__",motionEvent.y.toInt().toString())
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs and the click listener fires.
                    false
                }
            }else{
                holder.ivDiscount?.visibility = View.GONE
            }
        }
        if(bottomAdDto!=null){
            // The bottom ad sits on row 1, so a list with a single order never shows it.
            if(position==1){
                holder.clBottomAd?.visibility = View.VISIBLE
                holder.clBottomAd?.setOnClickListener {
                    val layoutParams = holder.clBottomAd!!.layoutParams as LinearLayout.LayoutParams
                    bottomAdMap?.put("__TS__",  System.currentTimeMillis().toString())
                    // Unlike the top ad, the reported width is the screen width in pixels from the
                    // application's display metrics, while the height still comes from layout
                    // params.
                    bottomAdMap?.put("__WIDTH__",  AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels.toString())
                    bottomAdMap?.put("__HEIGHT__",  layoutParams.height.toString())
                    // Copied for the same reason as the top ad report, so later touches do not
                    // alter it.
                    val report = bottomAdMap?.let { HashMap(it) }
                    GlobalScope.launch() {
                        report?.let {it1->
                            handleAdClick(mContext,bottomAdDto,it1)
                        }
                    }
                }
                // Records touch coordinates for the ad click report
                holder.clBottomAd?.setOnTouchListener{ view:View, motionEvent:MotionEvent->
                    when(motionEvent.actionMasked) {
                        MotionEvent.ACTION_DOWN->{
                            bottomAdMap?.put("__DOWN_X__",motionEvent.x.toInt().toString())
                            bottomAdMap?.put("__DOWN_Y__",motionEvent.y.toInt().toString())
                        }
                        MotionEvent.ACTION_UP->{
                            bottomAdMap?.put("__UP_X__",motionEvent.x.toInt().toString())
                            bottomAdMap?.put("__UP_Y__",motionEvent.y.toInt().toString())
                        }
                    }
                    false
                }
            }else{
                holder.clBottomAd?.visibility = View.GONE
            }
        }
    }

    /**
     * Holder fields start as null and carry ViewIn ids; bindView relies on them being filled after
     * construction, using ?. for most views and !! for the time, address, password and some status
     * calls.
     */
    internal inner class ViewHolders(view: View) : BaseViewHolder(view) {
        @ViewIn(R.id.item_order_time_container)
        internal val item_order_time_container: RelativeLayout? = null

        @ViewIn(R.id.order_status)
        internal val mOrderStatus: TextView? = null

        @ViewIn(R.id.ivDiscount)
        internal val ivDiscount: ImageView? = null

        @ViewIn(R.id.cardView)
        internal val cardView: CardView? = null

        @ViewIn(R.id.layout)
        internal val mLayout: LinearLayout? = null

        @ViewIn(R.id.order_author)
        internal val mOrderAuthot: TextView? = null

        @ViewIn(R.id.order_time)
        internal val mOrderTime: TextView? = null

        @ViewIn(R.id.order_address)
        internal val mOrderAddress: TextView? = null

        @ViewIn(R.id.image)
        internal val image: TextView? = null

        @ViewIn(R.id.clBottomAd)
        internal val clBottomAd: ConstraintLayout?=null

    }
}
