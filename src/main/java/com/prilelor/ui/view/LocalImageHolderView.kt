/*
 * Supplies one banner page view for an image URL: type 1 builds a zoomable PhotoView, any other
 * type a center-cropped ImageView. When a map is passed in, touches on the view write their down
 * and up coordinates into it, and UpdateUI loads the URL into the view.
 */
package com.prilelor.ui.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.bm.library.PhotoView
import com.prilelor.R
import com.prilelor.utils.ImageLoader
import java.util.HashMap

class LocalImageHolderView(private var type: Int) : Holder<String> {

    private var imageView: ImageView? = null
    private var macroMap: HashMap<String, String>? = null

    /**
     * The caller's map is held by reference, so coordinates written by touches are visible to the
     * caller; each new touch overwrites the previous values.
     */
    constructor(type: Int, macroHashMap: HashMap<String, String>) : this(type) {
        macroMap = macroHashMap
    }

    override fun createView(context: Context): View {
        // The view is created once per holder; later calls reuse it but still attach a new touch
        // listener.
        if (imageView == null) {
            if (type == 1) {
                imageView = PhotoView(context)
                (imageView as PhotoView).enable()
            } else {
                imageView = ImageView(context)
                (imageView as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
        // Record touch coordinates relative to the view into the macro map
        imageView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.actionMasked
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        macroMap?.let {
                            // Values are stored as truncated integer strings: event.x 120.7
                            // gives "120".
                            it["__DOWN_X__"] = event.x.toInt().toString()
                        }
                        macroMap?.let {
                            it["__DOWN_Y__"] = event.y.toInt().toString()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        macroMap?.let {
                            it["__UP_X__"] = event.x.toInt().toString()
                        }
                        macroMap?.let {
                            it["__UP_Y__"] = event.y.toInt().toString()
                        }
                    }

                }

                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // such as PhotoView zooming, still runs.
                return false
            }

        })
        return imageView as ImageView
    }

    override fun UpdateUI(context: Context, position: Int, data: String) {

        // Exceptions thrown while starting the load are printed and ignored; the placeholder
        // drawable also serves as the error image.
        try {
            ImageLoader.with(context).placeholder(R.drawable.icon_background).error(R.drawable.icon_background).applyTransform(2).loadUrl(data, imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
