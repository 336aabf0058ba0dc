/*
 * Shows up to maxCount picked image URLs in a list adapter, plus one extra add tile after the
 * images while there is room. getCount reserves that slot, getItemViewType marks it as type 1, and
 * convert draws it as an add icon with no delete button. Real items get a resized thumbnail and a
 * delete button that removes them.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ListAdapter
import com.prilelor.R
import com.prilelor.utils.ImageLoader
import org.tormevel.base.annotation.Layout

@Layout(R.layout.adapter_img2)
class Image2Adapter(context: Context?, list: MutableList<String>?) :
    CommonAdapter<String>(context, list) {
    private val imageLoader: ImageLoader = ImageLoader.from(mContext)

    override fun convert(holder: ViewHolders?, f: String?) {
        val position = holder!!.position
        if (getItemViewType(position) == 1) {
            holder.findView<ImageView>(R.id.delte).setVisibility(View.GONE)
            imageLoader.withThumbnail(0.4f)
                .loadResource(R.drawable.icon_image_add, holder.findView(R.id.image))
            // The delete handler is cleared because the same view may be reused for a real item
            // and then for the add tile.
            holder.findView<ImageView>(R.id.delte).setOnClickListener(null)
        } else {
            holder.findView<ImageView>(R.id.delte).setVisibility(View.VISIBLE)
            holder.findView<ImageView>(R.id.delte)
                .setOnClickListener(View.OnClickListener { removeItem(f) })
            imageLoader.withThumbnail(0.4f)
                .error(R.drawable.icon_background)
                .overrideSize(150, 150)
                .placeholder(R.drawable.icon_background)
                .loadUrl(f, holder.findView(R.id.image))
        }
    }

    var maxCount = 5
        private set
    fun setMaxCount(maxCount: Int): ListAdapter? {
        this.maxCount = maxCount
        return this
    }

    override fun getCount(): Int {
        val count = super.getCount()
        // With 3 URLs and maxCount 5 this gives 4, and the fourth slot is the add tile. With 5
        // URLs it stays 5, so no add tile is shown.
        return if (count < maxCount) count + 1 else maxCount
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 applies only to the last slot when that slot is not the last data item, which is
        // the extra add slot.
        if (position == count - 1) {
            if (data != null && position != data.size - 1) {
                return 1
            }
        }
        return super.getItemViewType(position)
    }


}
