/*
 * Binds each LaundryBean to a white row showing its display name, remaining time and an icon, with
 * ViewHolders supplying the three views.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.prilelor.R
import com.prilelor.ui.activity.getDeviceUserIconValue
import com.prilelor.model.dto.LaundryBean
import com.prilelor.utils.PhoneUtil

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * @purpose 常用设备
 */
@Layout(R.layout.adapter_devices_used)
class DevicesUsedAdapter(context: Context, data: List<LaundryBean>) : HolderAdapter<LaundryBean>(context, data) {
    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val bean = mData[i]
        val holders = viewHolder as ViewHolders
        // The !! on mAddress and mTime throws if either field is null, while a null icon view is
        // simply skipped by the safe call.
        holders.mAddress!!.text = bean.showName
        // A residualTime that PhoneUtil.isNumeric accepts gets a minutes suffix appended; any
        // other value is shown unchanged.
        holders.mTime!!.text = if(PhoneUtil.isNumeric(bean.residualTime)) bean.residualTime + "分钟" else bean.residualTime
        // Only processType 2 picks an icon by device type through getDeviceUserIconValue; every
        // other process type shows icon_device.
        holders.mIcon?.setImageResource(if(bean.processType == 2) getDeviceUserIconValue(bean.type) else R.mipmap.icon_device)
    }

    internal inner class ViewHolders(view: View) : HolderAdapter<LaundryBean>.BaseViewHolder(view) {
        @ViewIn(R.id.laundry_address)
        var mAddress: TextView? = null
        @ViewIn(R.id.time)
        var mTime: TextView? = null
        @ViewIn(R.id.icon)
        var mIcon: ImageView? = null

        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
