/*
 * Computes item offsets for a GridLayoutManager so that every cell gets the same total cross-axis
 * inset, which keeps span widths equal. It also makes each gap between spans equal mCrossAxisSpace
 * and each outer edge equal mCrossAxisEdgeSpace. The span count and lookup are read once at
 * construction. applyOffsets uses the item's span index for the cross-axis insets and its span
 * group index to tell first, last and middle rows (or columns) apart on the main axis.
 * reverseLayout moves the main-axis gap to the other side of each group.
 */
package cc.norrozo.superdecoration

import android.graphics.Canvas
import android.graphics.Rect
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleGridDecorationHelper(
    val builder: SuperOffsetDecoration.Builder,
    val layoutManager: LinearLayoutManager
) : OrientationDecorationHelper {

    /**
     * The cast requires a GridLayoutManager and fails at construction otherwise; createHelper only
     * builds this class for that type.
     */
    val spanCount: Int = (layoutManager as GridLayoutManager).spanCount
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup
            = (layoutManager as GridLayoutManager).spanSizeLookup
    /**
     * Total cross-axis inset each cell receives, left plus right. With spanCount 3, edge 12 and
     * space 6: (24 + 12) / 3 = 12.
     */
    val itemSize: Int = (builder.mCrossAxisEdgeSpace * 2 +
            builder.mCrossAxisSpace * (spanCount - 1)) / spanCount

    init {
        // Turns on the lookup's span-index caching, since applyOffsets queries span index and
        // group index for every item on each offset pass.
        spanSizeLookup.isSpanIndexCacheEnabled = true
    }

    override fun applyOffsets(outRect: Rect, childAdapterPosition: Int, itemCount: Int) {

        // The amount each cell's inset drops from one span to the next, spread over the spanCount
        // - 1 inner boundaries. In the example (12 - 24) / 2 gives -6.
        val verticalInternal =
            itemSize-builder.mCrossAxisEdgeSpace-builder.mCrossAxisEdgeSpace

        val horizontalSpan = spanCount -1

        // a single span has no gaps between columns to share out
        val horizontalInternal =
            if (horizontalSpan == 0) 0 else verticalInternal / horizontalSpan

        // The start inset shrinks by that step per span index. In the example, spans 0, 1 and 2
        // get 12, 6 and 0.
        val horizontalOffset =
            horizontalInternal * ((spanSizeLookup.getSpanIndex(childAdapterPosition, spanCount)
                    +1)- 1) + builder.mCrossAxisEdgeSpace

        // The end inset is whatever remains of itemSize. In the example, spans 0, 1 and 2 get 0, 6
        // and 12, so the adjacent pairs add up to 0 + 6 and 6 + 0, each equal to the 6 space.
        val realHorizontalOffset = itemSize - horizontalOffset

        // Group indexes number the rows in a vertical grid and the columns in a horizontal one.
        // Comparing an item's group with the last item's group finds the final group even when it
        // is only partly filled.
        val lastPosSpanGroupIndex = spanSizeLookup.getSpanGroupIndex(itemCount - 1, spanCount)
        val currentSpanGroupIndex = spanSizeLookup.getSpanGroupIndex(childAdapterPosition, spanCount)

        // An item spanning every column has no neighbours across the axis, so both of its cross
        // sides get the edge space instead of span-based insets.
        val hasFullSpan = (spanCount == spanSizeLookup.getSpanSize(childAdapterPosition))
        if (layoutManager.orientation == LinearLayout.VERTICAL) {
            // Rows are span groups. When the item's group is both the last one and index 0, both
            // main-axis sides get the edge space.
            if (lastPosSpanGroupIndex == currentSpanGroupIndex && currentSpanGroupIndex == 0) {
                outRect.set(
                    horizontalOffset,
                    builder.mMainAxisEdgeSpace,
                    realHorizontalOffset,
                    builder.mMainAxisEdgeSpace
                )
            } else if (currentSpanGroupIndex == 0) {
                // The first group takes the edge space on its leading side and the inter-group gap
                // on its trailing side. With reverseLayout the two values swap, because that group
                // is drawn at the far end.
                outRect.set(
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        horizontalOffset,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else
                        builder.mMainAxisEdgeSpace,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        realHorizontalOffset,
                    if (layoutManager.reverseLayout) builder.mMainAxisEdgeSpace else builder.mMainAxisSpace
                )
            } else if (currentSpanGroupIndex == lastPosSpanGroupIndex) {
                // The last group adds only the edge space, on the side facing away from the other
                // groups. The gap before it is already supplied by the previous group's trailing
                // space.
                outRect.set(
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        horizontalOffset,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisEdgeSpace
                    else 0,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        realHorizontalOffset,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisEdgeSpace
                )
            } else {
                // Middle groups carry only the trailing gap, so each gap between groups is counted
                // exactly once.
                outRect.set(
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        horizontalOffset,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else 0,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        realHorizontalOffset,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisSpace
                )
            }

        } else if (layoutManager.orientation == LinearLayout.HORIZONTAL) {
            // Mirrors the vertical cases with the axes exchanged: left and right take the
            // main-axis values, and top and bottom take the span-based cross-axis insets.
            if (lastPosSpanGroupIndex == currentSpanGroupIndex && currentSpanGroupIndex == 0) {
                outRect.set(
                    builder.mMainAxisEdgeSpace,
                    horizontalOffset,
                    builder.mMainAxisEdgeSpace,
                    realHorizontalOffset
                )
            } else if (currentSpanGroupIndex == 0) {
                outRect.set(
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else
                        builder.mMainAxisEdgeSpace,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        horizontalOffset,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisEdgeSpace
                    else
                        builder.mMainAxisSpace,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        realHorizontalOffset
                )
            } else if (currentSpanGroupIndex == lastPosSpanGroupIndex) {
                outRect.set(
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisEdgeSpace
                    else 0,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        horizontalOffset,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisEdgeSpace,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        realHorizontalOffset
                )
            } else {
                outRect.set(
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else 0,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        horizontalOffset,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisSpace,
                    if (hasFullSpan)
                        builder.mCrossAxisEdgeSpace
                    else
                        realHorizontalOffset
                )
            }
        }


    }

    override fun drawDividers(
        canvas: Canvas,
        builder: SuperOffsetDecoration.Builder,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {

    }
}
