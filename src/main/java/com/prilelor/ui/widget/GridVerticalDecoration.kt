package com.prilelor.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical space between the rows of a grid (the tool grids of AllToolsAdapter): every cell except
 * those of the last row gets 10dp below it.
 */
class GridVerticalDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION || count == 0) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val lastRowStart = (count - 1) / spanCount * spanCount
        if (position < lastRowStart) {
            outRect.bottom = (10 * view.resources.displayMetrics.density).toInt()
        }
    }
}
