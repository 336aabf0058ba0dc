/*
 * Supplies banner pages that show an image loaded from a string source. createView builds the view
 * once and keeps it, and UpdateUI loads each item into that same view, with a background image as
 * placeholder and error fallback.
 */
package com.prilelor.ui.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.bm.library.PhotoView
import com.prilelor.R
import com.prilelor.utils.ImageLoader

class LocalImageHolderView(val viewType: Int) : Holder<String>{

    private var imageView: ImageView? = null



    override fun createView(context: Context): View {
        // The view is created lazily and cached, so later calls return the same instance.
        if (imageView == null) {
            // A viewType of 1 gives a zoom-enabled PhotoView, and any other value gives a plain
            // ImageView stretched with FIT_XY.
            if (viewType == 1) {
                imageView = PhotoView(context)
                (imageView as PhotoView).enable()
            } else {
                imageView = ImageView(context)
                imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            }

        }
        return imageView!!
    }

    /**
     * This relies on createView having run first, because imageView is null until then.
     */
    override fun UpdateUI(context: Context, position: Int, data: String) {
        ImageLoader.with(context)
                .placeholder(R.mipmap.icon_background)
                .error(R.mipmap.icon_background)
                .applyTransform(2)
                .load(data, imageView)
    }


}
