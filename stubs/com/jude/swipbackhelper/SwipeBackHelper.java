/*
 * Stand-in for com.jude.swipbackhelper.SwipeBackHelper (com.jude:swipebackhelper, not served by any
 * registry). Only the members the app calls, written for this project: an activity set up with it can be
 * closed by dragging its page to the right from the left edge.
 */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackLayout> PAGES = new HashMap<>();

    /** Call from the activity's onCreate, after super.onCreate. */
    public static void onCreate(Activity activity) {
        PAGES.put(activity, new SwipeBackLayout(activity));
    }

    /** Call from the activity's onPostCreate: puts the page's content into the draggable layer. */
    public static void onPostCreate(Activity activity) {
        SwipeBackLayout layout = PAGES.get(activity);
        if (layout == null || layout.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Call from the activity's onDestroy. */
    public static void onDestroy(Activity activity) {
        PAGES.remove(activity);
    }

    /** The layer that follows a drag from the left edge and finishes the activity past a third. */
    static class SwipeBackLayout extends FrameLayout {
        private final Activity activity;
        private final ViewDragHelper dragHelper;

        SwipeBackLayout(Activity activity) {
            super(activity);
            this.activity = activity;
            dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    return false; // only edge drags, started in onEdgeDragStarted
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (getChildCount() > 0) {
                        dragHelper.captureChildView(getChildAt(0), pointerId);
                    }
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    boolean close = releasedChild.getLeft() > getWidth() / 3 || xvel > 1000;
                    dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                    invalidate();
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    if (left >= getWidth() && getWidth() > 0 && !SwipeBackLayout.this.activity.isFinishing()) {
                        SwipeBackLayout.this.activity.finish();
                        SwipeBackLayout.this.activity.overridePendingTransition(0, 0);
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
