package org.tormevel.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * The SlidingPaneLayout behind slide-back (SlideBackUtil). A rightward drag is left to the content
 * when the view under the finger can itself scroll to the left (a ViewPager not on its first page,
 * a horizontal list); only otherwise does the drag move the pane.
 */
public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean leaveToChild;

    public PagerEnabledSlidingPaneLayout(Activity activity) {
        this(activity, null);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            leaveToChild = false;
        } else if (leaveToChild) {
            return false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (dx > touchSlop && dx > Math.abs(dy) && canScrollLeft(this, (int) downX, (int) downY)) {
                leaveToChild = true;
                // Lets the pane forget the gesture, so it won't take it over halfway.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onInterceptTouchEvent(cancel);
                cancel.recycle();
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Whether a view under (x, y), given in parent's coordinates, can scroll towards its start.
     */
    private static boolean canScrollLeft(ViewGroup parent, int x, int y) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            int cx = x + parent.getScrollX() - child.getLeft();
            int cy = y + parent.getScrollY() - child.getTop();
            if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) {
                continue;
            }
            if (child.canScrollHorizontally(-1)) {
                return true;
            }
            if (child instanceof ViewGroup && canScrollLeft((ViewGroup) child, cx, cy)) {
                return true;
            }
        }
        return false;
    }
}
