/*
 * Shows each device-type count as a tag: the count is tinted with the label colour for its device
 * type, and the device name sits beside it. The rows are plain inflated views wrapped in an
 * anonymous holder, so each bind looks up both text views again.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.ui.activity.getLabelColorRes
import com.prilelor.utils.data.colorsArray
import com.prilelor.utils.getColorById

class DeviceTagAdapter(var context: Context,var data:List<DevicesPointDto.DeviceTypeCountBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view= holder.itemView
        val bean=data[position]
        val index=position%4
        colorsArray.size
        val count=view.findViewById<TextView>(R.id.item_tag_count)
        count.text=bean.sum.toString()
        // The colour comes from the bean's deviceType, so a type keeps the same colour at whatever
        // position it appears.
        count.setTextColor(getColorById(getLabelColorRes(bean.deviceType)))
        val name=view.findViewById<TextView>(R.id.item_tag_category)
        name.text=bean.deviceName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With a null parent, the inflated root's layout attributes are not turned into
        // RecyclerView layout params.
        val view= View.inflate(parent.context, R.layout.item_tag,null)
        return object : RecyclerView.ViewHolder(view){}
    }

}
