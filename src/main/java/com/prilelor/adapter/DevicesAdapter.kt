/*
 * Binds LaundryBean devices into list rows that show a name, a status badge, used and collected
 * badges, a colored side line, an icon and a remaining-time text. bindView chooses the look from
 * processType, then onOffStatus, then washStatus. Because holders are reused between rows, each
 * path sets the views it shows.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.prilelor.R
import com.prilelor.activity.getDeviceIconValue
import com.prilelor.activity.getDeviceLineColorValue
import com.prilelor.dto.LaundryBean
import com.prilelor.utils.PhoneUtil

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_devices)
class DevicesAdapter(context: Context, data: MutableList<LaundryBean>) : HolderAdapter<LaundryBean>(context, data) {
    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val bean = data[i]
        val holder = viewHolder as ViewHolders
        holder.mAddress?.setText(bean.showName)
        // Cleared first because only the in-use and reserved states write a time here.
        holder.mDistance?.text = ""


        // processType 2 takes the line color and icon from the type extensions and hides all three
        // badges.
        if (bean.processType == 2) {
            holder.mLineColor?.setBackgroundColor(bean.type.getDeviceLineColorValue())
            holder.mIcon?.setImageResource(bean.type.getDeviceIconValue())
            holder.mStatus?.visibility = View.GONE
            holder.mCollect?.visibility = View.GONE
            holder.mUsed?.visibility = View.GONE
        } else {
            // The badges' GradientDrawable backgrounds are recolored on every bind. gd goes back
            // to #FF704A here before the washStatus 2 case may turn it green.
            val gd = holder.mStatus?.background as GradientDrawable
            val gd1 = holder.mUsed?.background as GradientDrawable
            val gd2 = holder.mCollect!!.background as GradientDrawable
            gd.setColor(Color.parseColor("#FF704A"))
            gd1.setColor(Color.rgb(90, 151, 243))
            gd2.setColor(Color.rgb(255, 132, 0))
            // A badge appears for any non-zero collection or isUse value.
            holder.mCollect?.visibility = if (bean.collection == 0) View.GONE else View.VISIBLE
            holder.mUsed?.visibility = if (bean.isUse == 0) View.GONE else View.VISIBLE
            holder.mStatus?.visibility = View.VISIBLE
            // onOffStatus 0 shows the 离线 label whatever the washStatus, with the #FF704A line and
            // icon_using.
            if (bean.onOffStatus == 0) {
                holder.mStatus?.text = "离线"
                holder.mLineColor?.setBackgroundColor(Color.parseColor("#FF704A"))
                holder.mIcon?.setImageResource(R.mipmap.icon_using)
            } else {
                // Online rows start with the same color and icon as offline ones. Only washStatus
                // 2 replaces them with #85D780 and icon_kong.
                holder.mLineColor?.setBackgroundColor(Color.parseColor("#FF704A"))
                holder.mIcon?.setImageResource(R.mipmap.icon_using)
                if (bean.washStatus == 2) {
                    holder.mStatus?.text = "空闲"
                    gd.setColor(Color.parseColor("#85D780"))
                    holder.mIcon?.setImageResource(R.mipmap.icon_kong)
                    holder.mLineColor?.setBackgroundColor(Color.parseColor("#85D780"))
                } else if (bean.washStatus == 1 || bean.washStatus == 3) {
                    holder.mStatus?.text = if (bean.washStatus == 1) "使用中" else "已预约"
                    // When PhoneUtil.isNumber accepts residualTime, a minutes suffix is added, so
                    // "15" shows as 15分钟. Other text is shown as it is.
                    holder.mDistance?.text = if (PhoneUtil.isNumber(bean.residualTime)) "${bean.residualTime}分钟" else bean.residualTime
                } else {
                    // Any other washStatus, such as 0 or 4, keeps the default line color and icon
                    // with the 未知 label.
                    holder.mStatus?.text = "未知"
                }
            }
        }
    }

    inner class ViewHolders(view: View) : HolderAdapter<LaundryBean>.BaseViewHolder(view) {

        @ViewIn(R.id.lineColor)
        var mLineColor: TextView? = null

        @ViewIn(R.id.laundry_address)
        var mAddress: TextView? = null

        @ViewIn(R.id.distance)
        var mDistance: TextView? = null

        @ViewIn(R.id.status)
        var mStatus: TextView? = null

        @ViewIn(R.id.is_use)
        var mUsed: TextView? = null

        @ViewIn(R.id.is_collext)
        var mCollect: TextView? = null

        @ViewIn(R.id.icon)
        var mIcon: ImageView? = null

        /**
         * The white background is set once, when the holder is created, not on each bind.
         */
        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
