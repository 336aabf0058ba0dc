/*
 * Binds each point to a row showing its display name and a strip of device-type labels. For every
 * row, bindView rebuilds the strip with one coloured TextView per device type, and it folds the
 * type-2 count into the type-1 label instead of showing type 2 on its own. ViewHolders supplies
 * both views and paints each row white.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.prilelor.R
import com.prilelor.dto.DevicesPointDto
import com.prilelor.utils.dimenPx

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_devices_point)
class DevicesPointAdapter(context: Context, data: List<DevicesPointDto>) : HolderAdapter<DevicesPointDto>(context, data) {

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val bean = data[i]
        val holders = viewHolder as ViewHolders
        holders.mAddress?.text = bean.showName
        // Holders are recycled, so the strip is emptied first; without removeAllViews the labels
        // of earlier rows would pile up.
        holders.layoutTypes?.removeAllViews()
        if (bean.deviceTypeCount != null && bean.deviceTypeCount!!.isNotEmpty()) {
            // One LayoutParams object is shared by every label in the row, so each label gets the
            // same wrap-content size and right margin.
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            params.rightMargin = dimenPx(R.dimen.px_15)
            for (bean1 in bean.deviceTypeCount!!) {
                // Type 2 never gets a label of its own.
                if (bean1.deviceType == 2) continue
                val view = TextView(mContext)
                view.setBackgroundResource(R.drawable.lable_shape1)
                // Types 1, 3, 4 and 5 each get their own text colour and shape. Any other type
                // keeps lable_shape1 from the line above and the default text colour.
                if (bean1.deviceType == 1) {
                    view.setTextColor(Color.parseColor("#85D780"))
                    view.setBackgroundResource(R.drawable.lable_shape1)
                } else if (bean1.deviceType == 3) {
                    view.setTextColor(Color.parseColor("#77C4F0"))
                    view.setBackgroundResource(R.drawable.lable_shape2)
                } else if (bean1.deviceType == 4) {
                    view.setTextColor(Color.parseColor("#F2C793"))
                    view.setBackgroundResource(R.drawable.lable_shape3)
                } else if (bean1.deviceType == 5) {
                    view.setTextColor(Color.parseColor("#94D7C2"))
                    view.setBackgroundResource(R.drawable.lable_shape4)
                }
                view.layoutParams = params
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                view.text = bean1.sum.toString() + "台" + bean1.deviceName
                if (bean1.deviceType == 1) { //类型1的台数加上类型2的台数
                    // sum takes the value of the type-2 entry (the last one, if there are several)
                    // and is not accumulated. For example, type 1 with sum 3 and type 2 with sum 2
                    // gives a label starting with 5.
                    var sum = 0
                    for (bean2 in bean.deviceTypeCount!!) {
                        if (bean2.deviceType == 2) {
                            sum = bean2.sum
                        }
                    }
                    view.text = (sum + bean1.sum).toString() + "台" + bean1.deviceName
                }
                // This cast needs every background set above to inflate as a GradientDrawable;
                // otherwise it throws ClassCastException.
                val drawable = view.background as GradientDrawable
                // setStroke with a ColorStateList exists only from API 21, so older devices get no
                // outline; the fill is made transparent in both cases.
                if (Build.VERSION.SDK_INT >= 21) {
                    drawable.setStroke(1, view.textColors)
                }
                drawable.setColor(Color.TRANSPARENT)
                holders.layoutTypes?.addView(view)
            }
        }
    }

    internal inner class ViewHolders(view: View) : HolderAdapter<DevicesPointDto>.BaseViewHolder(view) {
        @ViewIn(R.id.laundry_address)
        var mAddress: TextView? = null
        @ViewIn(R.id.types_layout)
        var layoutTypes: LinearLayout? = null

        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
