/*
 * Binds each NewsBean to a white row showing its logo, title and formatted creation time. Images
 * come from the ImageLoader taken at construction, with icon_background as both the placeholder
 * and the error image.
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
import com.prilelor.dto.NewsBean
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.formatTime

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * @purpose 新闻
 */
@Layout(R.layout.adapter_information_item)
class InformationItemAdapter(context: Context, data: List<NewsBean>) : HolderAdapter<NewsBean>(context, data) {
    /**
     * Taken once at construction; nothing in this class updates it.
     */
    internal var result = itemCount
    /**
     * Public and nullable; if it is set to null, bindView loads no image.
     */
    var loader: ImageLoader? = ImageLoader.getIntences(context)

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return Holder(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as Holder
        val bean = mData[i]
        loader
                ?.error(R.mipmap.icon_background)
                ?.placeholder(R.mipmap.icon_background)
                ?.display(if (TextUtils.isEmpty(bean.logo)) "empty" else bean.logo, holder.mInformationImg as ImageView)

        // The cast of mInformationImg above and the !! here throw if the matching view field is
        // null.
        holder.mInformationText!!.text = bean.title
        holder.mInformationTime!!.text = formatTime(bean.createTime)
    }


    internal inner class Holder(view: View) : BaseViewHolder(view) {

        @ViewIn(R.id.information_img)
        internal var mInformationImg: ImageView? = null
            private set
        @ViewIn(R.id.information_text)
        internal var mInformationText: TextView? = null
            private set
        @ViewIn(R.id.information_time)
        internal var mInformationTime: TextView? = null
            private set

        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
