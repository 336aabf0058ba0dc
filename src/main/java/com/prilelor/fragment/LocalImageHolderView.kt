/*
 * Serves as a holder for one banner page. It creates its image view on the first createView call
 * and returns that same view on later calls. UpdateUI loads the page's image string into it
 * through ImageLoader.
 */
package com.prilelor.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder
import com.bm.library.PhotoView
import com.prilelor.utils.ImageLoader

class LocalImageHolderView : Holder<String> {
    private var imageView: ImageView? = null
    private val viewType: Int

    constructor(viewType: Int) {
        this.viewType = viewType
    }

    override fun createView(context: Context): View {
        if (imageView == null) {
            // View type 1 gives a PhotoView. Any other value, including the 0 from
            // LocalImageHolderCreator, gives a plain ImageView stretched with FIT_XY.
            if (viewType == 1) {
                imageView = PhotoView(context)
                (imageView as PhotoView).a()
            } else {
                imageView = ImageView(context)
                imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            }
        }
        return imageView!!
    }


    /**
     * Expects createView to have run first, since imageView is null until then.
     */
    override fun UpdateUI(context: Context, position: Int, data: String) {
        ImageLoader.getInstance(context).displayImage(data, imageView)
    }
}
