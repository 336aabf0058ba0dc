/*
 * Clips an image view's drawing to a rectangle whose four curved corners are sized by layout
 * attributes. A non-zero general radius fills in any corner left at zero, and onDraw skips
 * clipping when the corners do not fit.
 */
package com.prilelor.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.prilelor.R

class RoundImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attributeSet, defStyleAttr) {
    private var radius: Int
    private var topLeftRadius: Int
    private var topRightRadius: Int
    private var bottomLeftRadius: Int
    private var bottomRightRadius: Int

    init {
        // Attributes are read by position in the RoundImageView styleable array into the fields
        // named here, each defaulting to 0 px.
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundImageView)
        radius = typeArray.getDimensionPixelOffset(2, 0)
        topLeftRadius = typeArray.getDimensionPixelOffset(1, 0)
        topRightRadius = typeArray.getDimensionPixelOffset(4, 0)
        bottomLeftRadius = typeArray.getDimensionPixelOffset(0, 0)
        bottomRightRadius = typeArray.getDimensionPixelOffset(3, 0)
        // With radius 12 and only the top-left corner set to 4, the corners become 4, 12, 12, 12;
        // once radius is set, no corner can stay at 0.
        if (radius != 0) {
            if (topLeftRadius == 0) {
                topLeftRadius = radius
            }
            if (topRightRadius == 0) {
                topRightRadius = radius
            }
            if (bottomLeftRadius == 0) {
                bottomLeftRadius = radius
            }
            if (bottomRightRadius == 0) {
                bottomRightRadius = radius
            }
        }
        typeArray.recycle()

    }


    override fun onDraw(canvas: Canvas?) {
        // The widest left and right corners must fit across and the tallest top and bottom corners
        // down: all radii 20 need a view larger than 40 by 40, else nothing is clipped.
        val hRadius = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(topRightRadius, bottomRightRadius)
        val vRadius = Math.max(topLeftRadius, topRightRadius) + Math.max(bottomLeftRadius, bottomRightRadius)
        if (width > hRadius && height > vRadius) {
            val path = Path()
            path.moveTo(topLeftRadius.toFloat(), 0f)
            path.lineTo((width - topRightRadius).toFloat(), 0f)
            // Each quadTo uses the view's corner point as its control point, giving a quadratic
            // curve rather than a circular arc.
            path.quadTo(width.toFloat(), 0f, width.toFloat(), topRightRadius.toFloat())
            path.lineTo(width.toFloat(), (height - bottomRightRadius).toFloat())
            path.quadTo(width.toFloat(), height.toFloat(), (width - bottomRightRadius).toFloat(), height.toFloat())
            path.lineTo(bottomLeftRadius.toFloat(), height.toFloat())
            path.quadTo(0f, height.toFloat(), 0f, (height - bottomLeftRadius).toFloat())
            path.lineTo(0f, topLeftRadius.toFloat())
            path.quadTo(0f, 0f, topLeftRadius.toFloat(), 0f)
            // The clip is applied before super.onDraw so the image drawing stays inside the path.
            canvas!!.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
