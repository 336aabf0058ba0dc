/*
 * Draws one resource bitmap, decoded once at construction, unscaled and centered in the view;
 * nothing clips it to a circle.
 */
package com.prilelor.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.prilelor.R

class CircleImageView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.tree)

    /**
     * A 200px-wide view with an 80px-wide bitmap gives left 100 - 40 = 60; a bitmap larger than
     * the view gets negative offsets.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(bitmap,
                width / 2f - bitmap.width / 2f,
                height / 2f - bitmap.height / 2f,
                paint)
    }
}
