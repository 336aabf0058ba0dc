/*
 * Binds LaundryTypeBean items into rows that show a mode's name, tip, price, icon and a selected
 * or unselected box. The price is built from a format string resource, and the text before "元" is
 * enlarged and coloured through a span. The icon loads at a fixed size whose height keeps a
 * 135:234 ratio to its width. Each bind sets the box image from isChose in both cases, so recycled
 * rows never keep an old selection.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.LaundryTypeBean
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.Logcat
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.sp2px
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_mode_list)
@SuppressLint("NonConstantResourceId")
class ModeListAdapter(context: Context, data: List<LaundryTypeBean>) :
    HolderAdapter<LaundryTypeBean>(context, data) {
    /**
     * 创建 ViewHolder 对象
     */
    override fun generateViewHolder(view: View): RecyclerView.ViewHolder = ViewHolders(view)

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        val viewHolders = viewHolder as ViewHolders
        viewHolders.mModeName?.setText(data.name)
        viewHolders.mode_tip?.setText(if (data.desp.isNullOrEmpty()) "" else data.desp)
        // The price text comes from the order_price format string, filled in with PhoneUtil's
        // formatted spend.
        var moneyInfo = context.resources.getString(R.string.order_price)
        moneyInfo = String.format(moneyInfo, PhoneUtil.formatMoney(data.spend))
        val spannableStringBuilder = SpannableStringBuilder(moneyInfo)
        // Styles characters 0 up to "元" at 16sp in color_F73; if the text were "12.50元" that would
        // be "12.50". If "元" is missing, indexOf gives -1 and setSpan throws.
        spannableStringBuilder.setSpan(
            TextAppearanceSpan(
                null,
                0,
                sp2px(16f).toInt(),
                ColorStateList.valueOf(R.color.color_F73.getColorById()),
                null
            ), 0, moneyInfo.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        viewHolders.mModeMoney?.setText(spannableStringBuilder)
        // Empty icons are passed on as the literal "empty".
        val tempUrl1 = if (TextUtils.isEmpty(data.icon)) "empty" else data.icon
        (ImageLoader.from(mContext)
            .overrideSize(
                R.dimen.px_80.getDimensionPixelSizeById(),
                R.dimen.px_80.getDimensionPixelSizeById() * 135 / 234
            ))
            .loadUrl(logo = tempUrl1, image = viewHolders.mModeImg)
        Logcat.d("tempUrl = $tempUrl1")
        // Only 1 counts as selected; every other value shows the unselected box.
        if (data.isChose == 1) {
            viewHolders.mBox?.setImageResource(R.drawable.mode_item_selected)
        } else {
            viewHolders.mBox?.setImageResource(R.drawable.mode_item_unselected)
        }
    }

    /**
     * This property shadows the constructor parameter and supplies the resources used for the
     * price string.
     */
    var context: Context = context
    var type: Int? = 1

    fun setType(type: Int) {
        this.type = type
    }

    inner class ViewHolders(view: View) : BaseViewHolder(view) {
        @ViewIn(R.id.mode_img)
        internal var mModeImg: ImageView? = null

        @ViewIn(R.id.box)
        internal var mBox: ImageView? = null

        @ViewIn(R.id.mode_name_and_time)
        internal var mModeName: TextView? = null

        @ViewIn(R.id.mode_tip)
        internal var mode_tip: TextView? = null

        @ViewIn(R.id.mode_money)
        internal var mModeMoney: TextView? = null
    }
}
