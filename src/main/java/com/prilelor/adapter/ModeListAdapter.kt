/*
 * Shows LaundryTypeBean entries as rows with a name, formatted spend, icon, description and a
 * check mark driven by isChose. bindView reads the bean at the position from mData and fills the
 * ViewHolders that generateViewHolder creates, so both methods must agree on the holder type.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.dto.LaundryTypeBean
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.dimenPx
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_mode_list)
class ModeListAdapter(context: Context, data: MutableList<LaundryTypeBean>) :
        HolderAdapter<LaundryTypeBean>(context, data) {
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        var bean = mData[position]
        (viewHolder as ViewHolders).mModeName?.text = bean.name
        (viewHolder as ViewHolders).mModeMoney?.text = PhoneUtil.formatMoney(bean.spend)
        // The image is requested at a fixed size: the px_80 width, and that width scaled by
        // 135/234 for the height. Multiplying before the integer division gives a height of 135
        // for a 234 px width and 92 for a 160 px width. A blank icon is replaced by the literal
        // "empty", so load never gets an empty value.
        ImageLoader.getInstance(mContext)
                .size(dimenPx(R.dimen.px_80),
                        dimenPx(R.dimen.px_80)*135/234)
                .load(if(TextUtils.isEmpty(bean.icon)) "empty" else bean.icon, viewHolder.mModeImg)
        viewHolder.mModeTime?.text = bean.desp
        // Only isChose == 1 shows the checked image, and any other value shows the unchecked one.
        // Both branches set the image, so a reused row never keeps its old state.
        if (bean.isChose == 1){
            viewHolder.mBox?.setImageResource(R.mipmap.check_ed)
        }else{
            viewHolder.mBox?.setImageResource(R.mipmap.nocheck_de)
        }
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    inner class ViewHolders(view: View) : HolderAdapter<LaundryTypeBean>.BaseViewHolder(view) {
        @ViewIn(R.id.mode_img)
        internal var mModeImg: ImageView? = null
        @ViewIn(R.id.box)
        internal var mBox: ImageView? = null

        @ViewIn(R.id.mode_name)
        internal var mModeName: TextView? = null

        @ViewIn(R.id.mode_money)
        internal var mModeMoney: TextView? = null

        @ViewIn(R.id.mode_time)
        internal var mModeTime: TextView? = null

        @ViewIn(R.id.mode_layout)
        internal var mModeLayout: View? = null

        /**
         * Each row view gets a white background once, when its holder is built.
         */
        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
