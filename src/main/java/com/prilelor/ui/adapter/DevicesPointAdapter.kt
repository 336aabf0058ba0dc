/*
 * Binds one row per device point: its name and a TagFlowLayout of device-type counts drawn by
 * TagsAdapter. While the tags are built, each type 1 entry's sum is raised by the type 2 sum. It
 * is then lowered again, so the bean's counts end as they began.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.DevicesPointDto
import com.zhy.view.flowlayout.TagFlowLayout
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_devices_point)
@SuppressLint("NonConstantResourceId")
class DevicesPointAdapter(context: Context, data: List<DevicesPointDto>) : HolderAdapter<DevicesPointDto>(context, data) {

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        viewHolder as ViewHolders
        viewHolder.mAddress?.text = bean.showName
        val list = mutableListOf<DevicesPointDto.DeviceTypeCountBean>()
        var type2Sum = 0
        // The list holds the bean's own entry objects, so the sum change lands on the bean. If
        // there are several type 2 entries, the last one's sum is used. For example, type 1 = 4
        // and type 2 = 3 gives a tag of 7.
        bean.deviceTypeCount.map {
            if (it.deviceType == 1) {
                bean.deviceTypeCount.map { item -> if (item.deviceType == 2) type2Sum = item.sum }
                it.sum += type2Sum
            }
            // Type 2 entries are added too, so they still show their own tag.
            list.add(it)
        }
        viewHolder.layoutTypes?.adapter = TagsAdapter(mContext, list)
        // TagsAdapter has copied the sums; the bean's own type 1 entries are put back, since the
        // bean goes on to DeviceListActivity, which adds the type 2 count itself.
        list.filter { it.deviceType == 1 }.forEach { it.sum -= type2Sum }
    }

    inner class ViewHolders(view: View) : BaseViewHolder(view) {
        @ViewIn(R.id.laundry_address)
        var mAddress: TextView? = null

        @ViewIn(R.id.layout_tag)
        var layoutTypes: TagFlowLayout? = null

    }

}
