/*
 * Shows image URLs as tiles with delete buttons, followed by an add tile while there are fewer
 * images than maxCount. getCount makes room for that tile, getItemViewType marks it as type 1, and
 * bindView draws either the add icon or the image.
 */
package com.prilelor.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ListAdapter

import com.prilelor.R
import com.prilelor.utils.ImageLoader

import org.tormevel.base.annotation.Layout

/**
 * @purpose 带删除功能的适配器
 */
@Layout(R.layout.adapter_img2)
class Image2Adapter(context: Context?, list: List<String>?) : CommonAdapter<String>(context, list) {
    private val loader: ImageLoader
    init {
        loader = ImageLoader.getIntences(mContext)
    }

    private var maxCount = 9

    override fun bindView(holders: CommonAdapter.ViewHolders?, url: String?) {
        val position = holders!!.position
        // The add tile hides delete and clears its listener, because a recycled view may still
        // hold one from an image tile.
        if (getItemViewType(position) == 1) {
            val view = holders.getView<ImageView>(R.id.delte)
            view.visibility = View.GONE
            loader.thumbnail(0.4f).displayRes(R.mipmap.icon_image_add, holders.getView<ImageView>(org.tormevel.ui.R.id.image))
            holders.getView<ImageView>(R.id.delte).setOnClickListener(null)
        } else {
            val view = holders.getView<ImageView>(R.id.delte)
            view.visibility = View.VISIBLE
            holders.getView<ImageView>(R.id.delte).setOnClickListener { removeItem(url) }
            loader.thumbnail(0.4f).placeholder(R.mipmap.ic_launcher).resize(150, 150).error(R.mipmap.ic_launcher).display(url, holders.getView<ImageView>(org.tormevel.ui.R.id.image))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last slot is the add tile only when it lies past the last URL. For example, 3 URLs
        // give 4 slots and position 3 is type 1, while 9 URLs at the default cap give 9 slots and
        // no add tile.
        return if (position == count - 1 && position != mData.size - 1) 1 else super.getItemViewType(position)
    }

    override fun getCount(): Int {
        var count = super.getCount()
        // At or above the cap the count is cut to maxCount with no add tile; below it, one slot is
        // added.
        if (count >= maxCount) {
            count = maxCount
        } else {
            ++count
        }
        return count
    }

    fun setLimit(limit: Int): ListAdapter {
        maxCount = limit
        return this
    }
}
