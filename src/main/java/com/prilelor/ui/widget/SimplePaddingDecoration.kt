/*
 * Gives every RecyclerView item a bottom offset equal to a dimension resource, which is resolved
 * to pixels once when the decoration is built.
 */
package com.prilelor.ui.widget

import android.graphics.Rect
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import android.view.View

import com.prilelor.utils.getDimensionPixelSizeById

class SimplePaddingDecoration(@DimenRes dividerHeight: Int) : RecyclerView.ItemDecoration() {

    private val paddingPx: Int = getDimensionPixelSizeById(dividerHeight)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Only the bottom edge is set, so the last item also gets this gap below it.
        outRect.bottom = paddingPx
    }
}
