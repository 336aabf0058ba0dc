package com.prilelor.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import kotlin.math.abs

/**
 * A list row that slides open to the left (OpensAdapter's rows, layout adapter_open_item): the
 * first child is the row's content and fills the width, the second child (the action buttons) waits
 * beyond the right edge and comes into view when the row is dragged left. A drag past half of the
 * second child's width opens the row, anything less closes it again. The listener hears of each
 * opening and closing; setOpened opens or closes the row in code.
 */
class SlideDelete @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    interface OnSlideDeleteListener {
        fun onSlideOpen(slideDelete: SlideDelete?)
        fun onSlideClose(slideDelete: SlideDelete?)
    }

    private var listener: OnSlideDeleteListener? = null
    private val scroller = Scroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    private var opened = false

    fun setOnSlideDeleteListener(listener: OnSlideDeleteListener?) {
        this.listener = listener
    }

    fun isOpened(): Boolean = opened

    /**
     * Opens or closes the row with a short animation. The listener hears only of a change.
     */
    fun setOpened(open: Boolean) {
        val target = if (open) menuWidth() else 0
        scroller.startScroll(scrollX, 0, target - scrollX, 0, 200)
        invalidate()
        if (open != opened) {
            opened = open
            if (open) listener?.onSlideOpen(this) else listener?.onSlideClose(this)
        }
    }

    private fun menuWidth(): Int = if (childCount > 1) getChildAt(1).measuredWidth else 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var height = 0
        if (childCount > 0) {
            val content = getChildAt(0)
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
            height = content.measuredHeight
        }
        if (childCount > 1) {
            val menu = getChildAt(1)
            val lp = menu.layoutParams
            val menuWidthSpec = if (lp.width > 0) MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
            else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t
        if (childCount > 0) getChildAt(0).layout(0, 0, width, height)
        if (childCount > 1) {
            val menu = getChildAt(1)
            menu.layout(width, 0, width + menu.measuredWidth, height)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val dy = ev.y - downY
                if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    lastX = ev.x
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                lastX = event.x
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (lastX - event.x).toInt()
                lastX = event.x
                val target = (scrollX + dx).coerceIn(0, menuWidth())
                scrollTo(target, 0)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                setOpened(scrollX > menuWidth() / 2)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidate()
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
