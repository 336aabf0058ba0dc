/*
 * Spaces and decorates a LinearLayoutManager list. applyOffsets gives every item the cross-axis
 * edge space on both sides. On the main axis it puts the edge space at the two ends of the list
 * and mCrossAxisSpace's counterpart, mMainAxisSpace, once between neighbours. drawDividers walks
 * the attached children and fills those same main-axis gaps with rectangles. It routes each
 * rectangle through the beginning, middle or end helper, which draws only when the matching
 * LinearLayout SHOW_DIVIDER flag is set in mShowDividers. drawDivider then paints either a plain
 * divider or a background strip with an inset divider, depending on the builder's padding.
 * shouldDrawDivider is left to subclasses and filters which children are decorated.
 */
package cc.norrozo.superdecoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the builder whose spacing, colour and flag values drive both offsets and drawing. It also
 * holds the layout manager, whose orientation and reverseLayout are read on every call.
 */
abstract class SimpleLinearDecorationHelper(
    val builder: SuperOffsetDecoration.Builder,
    val layoutManager: LinearLayoutManager
) : OrientationDecorationHelper {
    /**
     * In a vertical, non-reversed list of 3 items with edge 16 and space 8, the tops and bottoms
     * are 16/8, 0/8 and 0/16. Every gap is therefore 8 and both list ends are 16.
     */
    override fun applyOffsets(outRect: Rect, childAdapterPosition: Int, itemCount: Int) {

        if (layoutManager.orientation == LinearLayout.VERTICAL) {
            // A lone item is both first and last, so it needs the edge space on all four sides.
            if (itemCount == 1) {
                outRect.set(
                    builder.mCrossAxisEdgeSpace,
                    builder.mMainAxisEdgeSpace,
                    builder.mCrossAxisEdgeSpace,
                    builder.mMainAxisEdgeSpace
                )
            } else if (childAdapterPosition == 0) {
                // reverseLayout puts position 0 at the bottom, so the edge space moves to its
                // bottom and the gap to its top.
                outRect.set(
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else
                        builder.mMainAxisEdgeSpace,
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisEdgeSpace
                    else
                        builder.mMainAxisSpace
                )
            } else if (childAdapterPosition == itemCount - 1) {
                // The last item contributes nothing toward its neighbour, because the previous
                // item's trailing space already separates them.
                outRect.set(
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisEdgeSpace
                    else 0,
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisEdgeSpace
                )
            } else {
                // Each middle item supplies one gap on its trailing side, so no gap is counted
                // twice.
                outRect.set(
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else 0,
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisSpace
                )
            }
        } else if (layoutManager.orientation == LinearLayout.HORIZONTAL) {
            // Same layout rules with the main axis running left to right: cross-axis edge space
            // goes on top and bottom.
            if (itemCount == 1) {
                outRect.set(
                    builder.mMainAxisEdgeSpace,
                    builder.mCrossAxisEdgeSpace,
                    builder.mMainAxisEdgeSpace,
                    builder.mCrossAxisEdgeSpace
                )
            } else if (childAdapterPosition == 0) {
                outRect.set(
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else
                        builder.mMainAxisEdgeSpace,
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisEdgeSpace
                    else
                        builder.mMainAxisSpace,
                    builder.mCrossAxisEdgeSpace

                )
            } else if (childAdapterPosition == itemCount - 1) {
                outRect.set(
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisEdgeSpace
                    else 0,
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisEdgeSpace,
                    builder.mCrossAxisEdgeSpace
                )
            } else {
                outRect.set(
                    if (layoutManager.reverseLayout)
                        builder.mMainAxisSpace
                    else 0,
                    builder.mCrossAxisEdgeSpace,
                    if (layoutManager.reverseLayout) 0 else builder.mMainAxisSpace,
                    builder.mCrossAxisEdgeSpace
                )
            }
        }
    }

    /**
     * Uses the builder parameter, not the field, for sizes, colours and flags. Rectangles span the
     * full parent width (or height) and are one mMainAxisSpace thick, matching the gaps left by
     * applyOffsets.
     */
    override fun drawDividers(
        canvas: Canvas,
        builder: SuperOffsetDecoration.Builder,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        //绘制分割线
        val childCount =
            parent.childCount
        // A new anti-aliased paint is made on each call, and its colour is set just before each
        // rectangle is drawn.
        val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        var child: View

        // One rectangle is reused for every child. Each branch sets both main-axis edges before
        // drawing, so values from the previous child never leak into the next one.
        val rectF = RectF()


        // The index runs over attached children, not adapter positions, so the first and last
        // cases here mean the first and last visible views.
        for (i in 0 until childCount) {
            child = parent.getChildAt(i)

            if (shouldDrawDivider(child, parent)) {
                if (layoutManager.orientation == LinearLayout.VERTICAL) {
                    rectF.left = 0f
                    rectF.right = parent.width.toFloat()

                    // The first child gets a divider above it (the beginning slot) as well as one
                    // below it (a middle slot). Every later child only draws below itself.
                    if (i == 0) {
                        rectF.bottom = child.top.toFloat()
                        // The rectangle ends at the child's top edge and extends mMainAxisSpace
                        // upward into the leading gap.
                        rectF.top = rectF.bottom - builder.mMainAxisSpace
                        drawBeginningDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            true
                        )
                        rectF.top = child.bottom.toFloat()
                        rectF.bottom = rectF.top + builder.mMainAxisSpace
                        drawMiddleDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            true
                        )
                    } else if (i == childCount - 1) {
                        // Below the last attached child sits the end divider, drawn only when the
                        // END flag is set.
                        rectF.top = child.bottom.toFloat()
                        rectF.bottom = rectF.top + builder.mMainAxisSpace
                        drawEndDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            true
                        )
                    } else {
                        rectF.top = child.bottom.toFloat()
                        rectF.bottom = rectF.top + builder.mMainAxisSpace
                        drawMiddleDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            true
                        )
                    }
                } else if (layoutManager.orientation == LinearLayout.HORIZONTAL) {
                    // For a horizontal list the rectangles run the full parent height and sit to
                    // the left or right of each child.
                    rectF.top = 0f
                    rectF.bottom = parent.height.toFloat()

                    if (i == 0) {
                        // The beginning divider occupies the mMainAxisSpace strip just left of the
                        // first child.
                        rectF.right = child.left.toFloat()
                        rectF.left = rectF.right - builder.mMainAxisSpace
                        drawBeginningDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            false
                        )
                        rectF.left = child.right.toFloat()
                        rectF.right = rectF.left + builder.mMainAxisSpace
                        drawMiddleDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            false
                        )
                    } else if (i == childCount - 1) {
                        rectF.left = child.right.toFloat()
                        rectF.right = rectF.left + builder.mMainAxisSpace
                        drawEndDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            false
                        )
                    } else {
                        rectF.left = child.right.toFloat()
                        rectF.right = rectF.left + builder.mMainAxisSpace
                        drawMiddleDivider(
                            canvas,
                            rectF,
                            builder,
                            dividerPaint,
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Gates the leading divider on the beginning flag in mShowDividers.
     */
    fun drawBeginningDivider(
        canvas: Canvas,
        rectF: RectF,
        builder: SuperOffsetDecoration.Builder,
        rectPaint: Paint,
        isVertical: Boolean
    ) {

        // bit 1: divider at the beginning
        if ((builder.mShowDividers and LinearLayout.SHOW_DIVIDER_BEGINNING) != 0) {
            drawDivider(
                canvas,
                rectF,
                builder,
                rectPaint,
                isVertical
            )
        }
    }

    /**
     * Paints one divider rectangle. With non-zero padding, it first fills the whole strip with
     * mBackgroundColor and then paints mDividerColor inset from both ends.
     */
    fun drawDivider(
        canvas: Canvas,
        rectF: RectF,
        builder: SuperOffsetDecoration.Builder,
        rectPaint: Paint,
        isVertical: Boolean
    ) {
        // Zero padding on both sides needs no background, so the divider colour covers the entire
        // strip.
        if (builder.paddingLeft == 0 && builder.paddingRight == 0) {
            rectPaint.color = builder.mDividerColor
            canvas.drawRect( //绘制矩形
                rectF.left,  //绘制区域的左边
                rectF.top,  //绘制区域的顶部
                rectF.right,  //绘制区域的右边
                rectF.bottom,  //绘制区域的底部
                rectPaint
            )
        } else {
            //先绘制分割线背景色背景色
            rectPaint.color = builder.mBackgroundColor
            canvas.drawRect( //绘制矩形
                rectF.left,  //绘制区域的左边
                rectF.top,  //绘制区域的顶部
                rectF.right,  //绘制区域的右边
                rectF.bottom,  //绘制区域的底部
                rectPaint
            )
            //再绘制分割线
            rectPaint.color = builder.mDividerColor
            // For a horizontal bar the padding shortens it from left and right. For a vertical bar
            // paddingLeft trims the top and paddingRight trims the bottom. For example, a 0..1080
            // strip with paddings 32 and 16 gets its divider at 32..1064.
            canvas.drawRect( //绘制矩形
                if (isVertical) rectF.left + builder.paddingLeft else rectF.left,  //绘制区域的左边
                if (isVertical) rectF.top else rectF.top + builder.paddingLeft,  //绘制区域的顶部
                if (isVertical) rectF.right - builder.paddingRight else rectF.right,  //绘制区域的右边
                if (isVertical) rectF.bottom else rectF.bottom - builder.paddingRight,  //绘制区域的底部
                rectPaint
            )
        }
    }

    /**
     * Gates the trailing divider on the end flag, and is called only for the last attached child.
     */
    fun drawEndDivider(
        canvas: Canvas,
        rectF: RectF,
        builder: SuperOffsetDecoration.Builder,
        rectPaint: Paint,
        isVertical: Boolean
    ) {

        // bit 4: divider at the end
        if ((builder.mShowDividers and LinearLayout.SHOW_DIVIDER_END) != 0) {
            drawDivider(
                canvas,
                rectF,
                builder,
                rectPaint,
                isVertical
            )
        }
    }

    /**
     * Gates the dividers between items on the middle flag; this helper also draws the strip below
     * the first child.
     */
    fun drawMiddleDivider(
        canvas: Canvas,
        rectF: RectF,
        builder: SuperOffsetDecoration.Builder,
        rectPaint: Paint,
        isVertical: Boolean
    ) {
        // bit 2: dividers between items
        if ((builder.mShowDividers and LinearLayout.SHOW_DIVIDER_MIDDLE) != 0) {
            drawDivider(
                canvas,
                rectF,
                builder,
                rectPaint,
                isVertical
            )
        }
    }
}
