package com.prilelor.widget

import android.graphics.Rect
import android.support.annotation.DimenRes
import android.support.v7.widget.RecyclerView
import android.view.View

import com.prilelor.utils.dimen

/**
 * Adds the dimension resource as space below every item, the last one included.
 */
class SimplePaddingDecoration(@DimenRes dividerHeight: Int) : RecyclerView.ItemDecoration() {

    /**
     * Converted to pixels once, at construction.
     */
    private val paddingPx: Int = dividerHeight.dimen()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = paddingPx
    }
}
