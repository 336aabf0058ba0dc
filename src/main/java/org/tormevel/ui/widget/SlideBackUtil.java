/*
 * Adds swipe-to-go-back to an activity by moving the window's root content into a sliding pane
 * layout whose hidden left pane is a backdrop with an optional tint and edge shadow. onCreate
 * builds this layout only when slide-back is enabled, reading all four flags then; the fading-left
 * and shadow flags are read again on every slide. Dragging the content fully open finishes the
 * activity.
 */
package org.tormevel.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.lang.reflect.Field;

import org.tormevel.ui.R;

/**
 *   滑动返回效果工具类。
 */

public class SlideBackUtil {

    private boolean isSupportSlideBack;
    private boolean isFadingLeftView;
    private boolean isFadingRightView;
    private boolean isSupportShadow;

    /**
     * Set only in onCreate when slide-back is enabled; the slide listener uses it for the screen
     * width and to finish.
     */
    private Activity mActivity;
    private RelativeLayout mLeftView;
    private ImageView mShadow;
    /**
     * Resting left margin of the shadow, the negative shadow width, which places it just outside
     * the backdrop's left edge.
     */
    private int mShadowMarginLeft;

    public SlideBackUtil(boolean isSupportSlideBack, boolean isFadingLeftView, boolean isFadingRightView, boolean isSupportShadow) {
        this.isSupportSlideBack = isSupportSlideBack;
        this.isFadingLeftView = isFadingLeftView;
        this.isFadingRightView = isFadingRightView;
        this.isSupportShadow = isSupportShadow;
    }


    /**
     * dp2px
     */
    private int dpToPx(Context context, float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 20dp at density 2.625
        // gives 52.5 + 0.5, which truncates to 53.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(value*scale+0.5f);
    }

    private void initSlideFinish(Activity activity){

        PagerEnabledSlidingPaneLayout slideLayout = new PagerEnabledSlidingPaneLayout(activity);
        // Zeroing the private overhang through reflection lets the content cover the full width
        // when closed and slide completely off; on failure the trace is printed and the default
        // overhang stays.
        try {
           Field overhangSizeField =SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
           overhangSizeField .setAccessible(true);
           overhangSizeField.set(slideLayout,0);
        } catch (Exception e) {
            e.printStackTrace();
        }//设置全露出
        slideLayout.setPanelSlideListener(new SlideListener());
        // A transparent fade color keeps the sliding content from being dimmed while it moves.
        if(!isFadingRightView()){
            slideLayout.setSliderFadeColor(activity.getResources().getColor(android.R.color.transparent));
        }
        mLeftView = new RelativeLayout(activity);
        if (isFadingLeftView()) {
            // Tinted backdrop, faded out as the panel opens in onPanelSlide.
            mLeftView.setBackgroundColor(0xcccccccc);
        }
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mLeftView.setLayoutParams(leftParams);

        if(isSupportShadow()){
            mShadow = new ImageView(activity);
            Drawable shadowDrawable = activity.getResources().getDrawable(R.mipmap.shadow_left);
            mShadow.setImageDrawable(shadowDrawable);
            mShadow.setScaleType(ImageView.ScaleType.FIT_XY);
            int shadowWidth = dpToPx(activity,20);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shadowWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int spec = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
            mShadow.setLayoutParams(layoutParams);
            mShadow.measure(spec, spec);
            // The chained assignment stores the same negative width as both the live margin and
            // the resting value.
            mShadowMarginLeft= layoutParams.leftMargin = -shadowWidth;
            mLeftView.addView(mShadow,layoutParams);
        }

        // Index 0 is the hidden left pane; the content added at index 1 is the pane the user
        // drags.
        slideLayout.addView(mLeftView, 0);
        //将根视图取出，加入slidingPanelLayout中
        ViewGroup oldRootView = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child holds the whole window content; it must be removed from the
        // decor before it can be added to the new layout.
        ViewGroup rootContainer = (ViewGroup) oldRootView.getChildAt(0);
        // White is needed because onCreate makes the window background transparent.
        rootContainer.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        oldRootView.removeView(rootContainer);
        oldRootView.addView(slideLayout);
        slideLayout.addView(rootContainer, 1);

    }


    public class SlideListener extends SlidingPaneLayout.SimplePanelSlideListener{

        private SlideListener() {}

        @Override
        public void onPanelSlide(@NonNull View panel, float slideOffset) {
            if (isFadingLeftView()) {
                // Tint goes from full at rest to clear when open, e.g. offset 0.25 gives alpha
                // 0.75.
                mLeftView.setAlpha(1 - slideOffset);
            }
            if(isSupportShadow()){
                // The shadow tracks the panel's left edge: with a 40px shadow on a 1080px screen
                // at offset 0.5, the margin is -40 + 540 = 500, so its right side meets the edge
                // at 540.
                int shadowMarginLeft =(int) (((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*slideOffset);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mShadow.getLayoutParams();
                layoutParams.leftMargin = mShadowMarginLeft+shadowMarginLeft;
                mShadow.setLayoutParams(layoutParams);
                // Full opacity for the first half of the slide, then a linear fade to 0 at offset
                // 1, e.g. 0.75 gives 0.5.
                if(slideOffset>0.5){
                    mShadow.setAlpha(2-slideOffset*2);
                } else {
                    mShadow.setAlpha(1);
                }
            }
        }

        @Override
        public void onPanelOpened(@NonNull View panel) {
            // Fully open means the content has been swept off screen, so the activity closes.
            mActivity.finish();
        }
    }


    private boolean isFadingLeftView() {
        return isFadingLeftView;
    }

    private boolean isFadingRightView() {
        return isFadingRightView;
    }

    private boolean isSupportShadow() {
        return isSupportShadow;
    }

    private boolean isSupportSlideBack() {
        return isSupportSlideBack;
    }

    /**
     * Call with the activity to be given slide-back; with the flag off nothing is changed.
     */
    public void onCreate(Activity activity){

        if(isSupportSlideBack()){
            mActivity = activity;
            mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(0));   //透明背景
            initSlideFinish(mActivity);
        }
    }

    public void setIsFadingLeftView(boolean val){
        isFadingLeftView = val;
    }

    public void setIsFadingRightView(boolean val){
        isFadingRightView = val;
    }
    public void setIsSupportShadow(boolean val){
        isSupportShadow = val;
    }
    /**
     * Only read in onCreate, so changing it afterwards has no effect on the current layout.
     */
    public void setIsSupportSlideBack(boolean val){
        isSupportSlideBack = val;
    }




}
