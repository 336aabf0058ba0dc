/*
 * Places its children left to right in rows and starts a new row when the next child, margins
 * included, would pass the right padding. It can also insert a small triangle view as its first
 * child. onMeasure takes the widest child and adds up every child's height, margins included;
 * onLayout then places the children using their measured sizes. setLt chooses a layoutType that
 * controls the triangle's size and offset in setViews, and for type 2 it makes onLayout pin that
 * triangle to the right edge. Children must carry CustomLayoutParams, which the generate methods
 * supply.
 */
package com.prilelor.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prilelor.utils.Logcat;

import org.tormevel.base.utils.CommonUtil;

public class CustomLayout extends ViewGroup {

    public CustomLayout(Context context) {
        this(context, null);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other param types makes addView convert them through
        // generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout hold.
        return p instanceof CustomLayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // A child added without params fills the width and wraps its height.
        return new CustomLayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CustomLayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new CustomLayoutParams(p);
    }

    /**
     * 子View确定自身的位置，onMeasure()已经确定好了自身尺寸
     * ViewGroup确定每一个子View的显示位置
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Logcat.Companion.info("changed:" + changed + "   ,l:" + l + "  t:" + t + "  r:" + r + "  b:" + b);
        int childCount = getChildCount();
        // The right limit for a row, in this view's coordinates: the width minus the right
        // padding.
        int availableWidth = getWidth() - getPaddingRight();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        // lineWidth is the x at which the next child's margin box starts; it begins at the left
        // padding.
        int lineWidth = left, lineHeight = 0;

        for (int j = 0; j < childCount; j++) {

            View childView = getChildAt(j);
            // A gone child takes no space and leaves lineHeight unchanged.
            if (View.GONE == childView.getVisibility()) {
                continue;
            }

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            LayoutParams childViewLayoutParams = childView.getLayoutParams();
            // The cast holds because checkLayoutParams only accepts CustomLayoutParams, a
            // MarginLayoutParams subclass.
            MarginLayoutParams layoutParams = (MarginLayoutParams) childViewLayoutParams;

            int childWidthEx = childWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeightEx = childHeight + layoutParams.topMargin + layoutParams.bottomMargin;

            int childLeft;
            int childTop;
            int childRight;
            int childBottom;

            //===== 是否要换行 =======
            // 换行时纵轴坐标累加上一行的高度，横坐标从左边重新开始
            if (lineWidth + childWidthEx > availableWidth) {
                // Example: with availableWidth 300 and lineWidth 250, a child 80 wide with margins
                // gives 330 > 300, so it wraps. On the first child lineHeight is still 0, so a
                // first child that is too wide stays on the top row.
                top += lineHeight;
                lineHeight = 0;
                childLeft = left + layoutParams.leftMargin;
                childTop = top + layoutParams.topMargin;
                childRight = left + layoutParams.leftMargin + childWidth;//此时的left = left + child具体的leftMargin
                childBottom = top + layoutParams.topMargin + childHeight;//此时的top = top + child具体的topMargin

                lineWidth = left + childWidthEx;//叠加值为下一个子View的起始值

            } else {
                childLeft = lineWidth + layoutParams.leftMargin;
                childTop = top + layoutParams.topMargin;
                childRight = lineWidth + layoutParams.leftMargin + childWidth;//此时的left = left + child具体的leftMargin
                childBottom = top + layoutParams.topMargin + childHeight;//此时的top = top + child具体的topMargin

                lineWidth = lineWidth + childWidthEx;//叠加值为下一个子View的起始值
            }

            // With layoutType 2, an ArrowView at index 0 is moved to the right edge, keeping its
            // width and top; its rightMargin sets the gap. The next children still start where
            // lineWidth was left by the arrow's normal placement.
            if (j == 0 && this.layoutType == 2 && childView instanceof ArrowView) {
                childRight = availableWidth - layoutParams.rightMargin;
                childLeft = childRight - childWidth;
            }

            childView.layout(childLeft, childTop, childRight, childBottom);
            // 行高取本行子View的最大高度
            lineHeight = Math.max(lineHeight, childHeightEx);
        }
    }


    /**
     * 测量每一个子View，计算整个ViewGroup需要的宽高
     */
    @SuppressLint("NewApi")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //最大可用的空间尺寸
        int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMeasure = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);


        // 所有子View真正需要的宽和高（不包括padding）
        int resultWidth = 0;
        int resultHeight = 0;

        // 上一个子View需要的宽，高
        int lineWidth = 0;
        int lineHeight = 0;


        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);// 子View

            if (View.GONE == child.getVisibility()) {
                continue;
            }


            //1、测量每一个子View
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // measureChild measures against this view's specs minus padding only, so margins are
            // added by hand below.
            CustomLayoutParams layoutParams = (CustomLayoutParams) child.getLayoutParams();

            //子view需要的宽高，包括了margin
            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            Logcat.Companion.info("子View Layout需要的宽高(包含margin)：childWidth:" + childWidth + "   ," +
                    "childHeight:" + childHeight);

            // 宽取最大值，高逐个累加
            resultWidth = Math.max(resultWidth, lineWidth);
            // Each pass adds the height held from the previous child. With two visible children of
            // 40 and 30, the first pass adds 0, the second adds 40, and the step after the loop
            // adds 30, for 70.
            resultHeight += lineHeight;

            // This child's size is held so that the next pass, or the step after the loop, counts
            // it.
            lineHeight = childHeight;
            lineWidth = childWidth;

        }
        // Each pass adds the previous child's size, so the last visible child is added here.
        resultWidth = Math.max(resultWidth, lineWidth);
        resultHeight += lineHeight;

        Logcat.Companion.info("系统测量允许的尺寸最大值：widthMeasure:" + widthMeasure + "   ,heightMeasure:" + heightMeasure);
        Logcat.Companion.info("经过我们测量实际的尺寸(不包括父控件的padding)：maxLineWidth:" + resultWidth + "" +
                "   ,totalHeight:" + resultHeight);

        //使用测量出来的实际值
        int finalWidth = widthMode == MeasureSpec.EXACTLY ? widthMeasure : resultWidth + getPaddingLeft() + getPaddingRight(); // 整个ViewGroup的最终宽
        // In EXACTLY mode the parent's size is used; in any other mode the content size plus
        // padding is used unchanged, even under AT_MOST.
        int finalHeight = heightMode == MeasureSpec.EXACTLY ? heightMeasure : resultHeight + getPaddingTop() + getPaddingBottom(); // 整个ViewGroup的最终高
        //保存测量结果
        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Selects the arrow's size and placement: types 1 to 4 make a wide arrow, 5 to 8 a tall one,
     * and onLayout also treats 2 specially.
     */
    public int layoutType = 1;

    public void setLt(int lt) {
        this.layoutType = lt;
    }

    public void setViews(View view) {

        // Returns early for a null reference view, or when child 0 is already an arrow, so a
        // repeat call adds no second arrow while the first is at index 0.
        if (view == null) return;

        if (getChildAt(0) instanceof ArrowView) {
            return;
        }
        ArrowView arrowView = new ArrowView(getContext());

        LayoutParams layoutParams = null;
        // basic is 12 dp converted by CommonUtil.dp2px. If basic is 24 px, types 1 to 4 make a 24
        // by 18 arrow, since 72 >> 2 = 18, and types 5 to 8 swap the two sides.
        int basic = CommonUtil.dp2px(getContext(), 12f);
        if (layoutType == 1 || layoutType == 2 || layoutType == 3 || layoutType == 4) {
            layoutParams = new CustomLayoutParams(basic, basic * 3 >> 2);
        } else if (layoutType == 6 || layoutType == 5 || layoutType == 8 || layoutType == 7) {
            layoutParams = new CustomLayoutParams(basic * 3 >> 2, basic);
        }
        // Any layoutType outside 1 to 8 adds no arrow.
        if (layoutParams == null) return;

        // Measuring the reference view with no limits gives its natural width for the offsets
        // below; only types 1 and 2 use it.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        // Type 1 sets leftMargin to the view's left plus half its width plus half the arrow width;
        // for example, left 0, width 100 and arrow 24 give 0 + 50 + 12 = 62. Type 2 sets
        // rightMargin from the view's right, three halves of its width and the full arrow width.
        // Other types keep zero margins.
        if (layoutType == 1) {
            ((CustomLayoutParams) layoutParams).leftMargin = view.getLeft() + (view.getMeasuredWidth() >> 1) + (layoutParams.width >> 1);
        } else if (layoutType == 2) {
            ((CustomLayoutParams) layoutParams).rightMargin = view.getRight() + (view.getMeasuredWidth() >> 1) * 3 + layoutParams.width;
        }
        arrowView.setLayoutParams(layoutParams);
        // Each of types 1 to 8 inserts the arrow at index 0, so it is laid out first and the
        // early-return check finds it.
        if (layoutType == 1 || layoutType == 2 || layoutType == 6 || layoutType == 5) {
            addView(arrowView, 0);
        } else if (layoutType == 3 || layoutType == 4 || layoutType == 8 || layoutType == 7) {
            addView(arrowView, 0);
        }
    }

    /**
     * Plain margin params; this separate class is what checkLayoutParams tests for.
     */
    public static class CustomLayoutParams extends MarginLayoutParams {


        public CustomLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public CustomLayoutParams(int width, int height) {
            super(width, height);
        }

        public CustomLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Draws a #f3f3f5 triangle whose base runs along the bottom edge and whose tip sits at x =
     * width/2, half the width above the bottom. For example, a 24 by 18 view gets a base from
     * (0,18) to (24,18) and a tip at (12,6).
     */
    public static class ArrowView extends View {

        public ArrowView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#f3f3f5"));
            Path path = new Path();
            int i = width >> 1;
            path.moveTo(i, height - i);
            path.lineTo(0, height);
            path.lineTo(width, height);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
