/*
 * Shows up to maxCount image URLs as tiles (default 9). Tapping an image opens PhotoWallsActivity
 * at that position, and setLimit changes the cap and returns the adapter for chaining.
 */
package com.prilelor.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.prilelor.R
import com.prilelor.activity.PhotoWallsActivity
import com.prilelor.utils.ImageLoader

import org.tormevel.base.annotation.Layout

@Layout(R.layout.adapter_img)
class ImageAdapter(context: Context?, list: List<String>?, imageLoad: ImageLoader?)
    : CommonAdapter<String>(context, list) {
    private val loader: ImageLoader?
    private var maxCount = 9

    init {
        loader = imageLoad
    }

    override fun bindView(holders: CommonAdapter.ViewHolders?, s: String?) {
        // With a null loader the whole chain is skipped, so no image is loaded.
        loader?.error(R.mipmap.icon_background)?.thumbnail(0.1f)?.resize(480, 480)
                ?.placeholder(R.mipmap.icon_background)?.display(s, holders?.getView<ImageView>(org.tormevel.ui.R.id.image))
        holders?.setOnClickListener(View.OnClickListener {
            // The full data list, including URLs past the cap that are not shown, is copied into
            // an ArrayList, which is Serializable and so can be put in the intent.
            val list = ArrayList(mData)
            mContext.startActivity(Intent(mContext, PhotoWallsActivity::class.java)
                    .putExtra("list", list)
                    .putExtra("index", holders.position)
            )
        }, org.tormevel.ui.R.id.image)
    }

    fun setLimit(limit: Int): ImageAdapter {
        maxCount = limit
        return this
    }


    override fun getCount(): Int {
        return if(super.getCount() > maxCount) maxCount else super.getCount()
    }
}
