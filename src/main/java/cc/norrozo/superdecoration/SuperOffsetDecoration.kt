package cc.norrozo.superdecoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Item offsets (and optional dividers) for a RecyclerView with a LinearLayoutManager or a
 * GridLayoutManager. All spaces are in pixels and come from the Builder; the layout manager picks
 * the helper (OrientationDecorationHelper.createHelper) that turns them into offsets.
 */
class SuperOffsetDecoration private constructor(private val builder: Builder) : RecyclerView.ItemDecoration() {

    private val helper: OrientationDecorationHelper =
        OrientationDecorationHelper.createHelper(builder, builder.layoutManager)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position; it keeps no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        helper.applyOffsets(outRect, position, state.itemCount)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        helper.drawDividers(c, builder, parent, state)
    }

    /**
     * Main axis: the direction the list scrolls in; cross axis: the other one. "Space" is the gap
     * between neighbouring items (or rows of a grid), "edge space" the gap between the outer items
     * and the list's edges. No dividers are drawn unless mShowDividers has bits set (1 beginning,
     * 2 middle, 4 end).
     */
    class Builder(val layoutManager: LinearLayoutManager, val context: Context) {
        var mMainAxisSpace: Int = 0
        var mCrossAxisSpace: Int = 0
        var mMainAxisEdgeSpace: Int = 0
        var mCrossAxisEdgeSpace: Int = 0
        var mShowDividers: Int = 0
        var mDividerColor: Int = Color.TRANSPARENT
        var mBackgroundColor: Int = Color.TRANSPARENT
        var paddingLeft: Int = 0
        var paddingRight: Int = 0

        /** The gap between neighbouring items along the scrolling direction. */
        fun setMainAxisSpace(space: Int): Builder {
            mMainAxisSpace = space
            return this
        }

        /** The gap between the items and the list's sides across the scrolling direction. */
        fun setCrossAxisEdgeSpace(space: Int): Builder {
            mCrossAxisEdgeSpace = space
            return this
        }

        fun build(): SuperOffsetDecoration = SuperOffsetDecoration(this)
    }
}
