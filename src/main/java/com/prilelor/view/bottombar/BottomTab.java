/*
 * One bottom bar tab: an icon and a caption inflated from a layout, plus its selection flag, two
 * colors and its position in the bar. Selection drives the look: the caption takes the active or
 * inactive color, the icon's selected state is set, and both views scale to 1.1 or back to 1.0.
 * Each color setter recolors only when it matches the current state, so updateSelection calls both
 * and the matching one applies.
 */
package com.prilelor.view.bottombar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilelor.R;

/**
 * <p>
 * 底部导航栏中的Tab标签控件
 */

public class BottomTab extends LinearLayout {

    private ImageView iconView;

    private TextView titleView;

    private int indexInContainer;

    /**
     * Boxed Boolean; initView sets it to false before any setter runs, because the color setters
     * unbox it.
     */
    private Boolean selected;

    private String title;

    private int activeColor;

    private int inActiveColor;

    private Drawable iconDrawable;

    public BottomTab(Context context) {
        this(context, null);
    }

    public BottomTab(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        this.selected = false;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        View view = inflate(getContext(), R.layout.layout_battom_tab, this);
        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params1);
        setGravity(Gravity.CENTER);
        iconView = (ImageView) findViewById(R.id.tab_image);
        titleView = (TextView) findViewById(R.id.tab_text);
        // iconDrawable and title are still null here, so these calls clear the views; TabParser
        // fills them in later through the setters.
        iconView.setImageDrawable(iconDrawable);
        titleView.setText(title);
        updateSelection(selected);
    }

    public int getInActiveColor() {
        return inActiveColor;
    }

    public void setInActiveColor(int inActiveColor) {
        this.inActiveColor = inActiveColor;
        if (!selected) {
            setColors(inActiveColor);
        }
    }

    public int getActiveColor() {
        return activeColor;
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        if (selected) {
            setColors(this.activeColor);
        }
    }

    /**
     * 用来确定当前 tab 是否被选择中
     *
     * @return Boolean
     */
    public Boolean isTabSelected() {
        return selected;
    }

    public void updateSelection(Boolean isSelected) {
        this.selected = isSelected;
        // Re-applies both stored colors; only the one matching the new state changes the caption.
        setActiveColor(activeColor);
        setInActiveColor(inActiveColor);
        // Lets a state-list icon drawable switch to its selected image.
        iconView.setSelected(isSelected);
        if (isSelected) {
            iconView.setScaleX(1.1F);
            iconView.setScaleY(1.1F);
            titleView.setScaleX(1.1F);
            titleView.setScaleY(1.1F);
        } else {
            iconView.setScaleX(1.0F);
            iconView.setScaleY(1.0F);
            titleView.setScaleX(1.0F);
            titleView.setScaleY(1.0F);
        }
    }

    private void setColors(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setIconResId(@DrawableRes int iconResId) {
        // A resource id of 0 makes getDrawable throw Resources.NotFoundException.
        this.iconDrawable  = getResources().getDrawable(iconResId);
        iconView.setImageDrawable(iconDrawable);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
    }

    /**
     * Set by TabParser to the tab's position in the parsed list; BottomLayout.selectTab copies it
     * into selectedIndex.
     */
    public void setIndexInContainer(int indexInContainer) {
        this.indexInContainer = indexInContainer;
    }

    public int getIndexInContainer() {
        return indexInContainer;
    }

}
