/*
 * Feeds a flow layout of tags, one per device-type count: getView inflates item_tag for each
 * entry, puts the entry's sum in a count text tinted with a color from colorsArray picked by
 * position, and puts its deviceName in a category text.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.prilelor.R
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.utils.data.colorsArray
import com.prilelor.utils.getDimensionPixelSizeById
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class DeviceListLableAdapter : TagAdapter<DevicesPointDto.DeviceTypeCountBean> {

    private val context: Context
    var params: LinearLayout.LayoutParams? = null

    constructor(mContext: Context, datas: List<DevicesPointDto.DeviceTypeCountBean>) : super(datas) {
        this.context = mContext
        // Wrap-content params with a right margin of the px_15 dimension in pixels; the field is
        // public and nullable, so callers can replace or clear it after construction.
        this.params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params?.let {
            it.rightMargin = getDimensionPixelSizeById(R.dimen.px_15)
        }
    }

    override fun getView(parent: FlowLayout, position: Int, t: DevicesPointDto.DeviceTypeCountBean): View {
        val view = View.inflate(parent.context, R.layout.item_tag, null)
        val itemTagCount = view.findViewById<TextView>(R.id.item_tag_count)
        itemTagCount.text = t.sum.toString()
        var colorIndex = 0
        // Colors cycle through at most the first four entries of colorsArray, and a position whose
        // value mod 4 falls past the array's end gets entry 0. With three colors, positions 0 to 7
        // get entries 0, 1, 2, 0, 0, 1, 2, 0.
        if (position % 4 < colorsArray.size) {
            colorIndex = position % 4
        }
        itemTagCount.setTextColor(Color.parseColor(colorsArray[colorIndex]))
        val itemTagCategory = view.findViewById<TextView>(R.id.item_tag_category)
        itemTagCategory.text = t.deviceName

        return view
    }
}
