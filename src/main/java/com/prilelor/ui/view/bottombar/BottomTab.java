/*
 * One tab of the bottom bar. It is a LinearLayout that inflates an icon-and-title layout and keeps
 * its drawable, title, colours and selected flag. updateSelected is where the tab repaints: it
 * reapplies the colours, tints the icon or sets the icon's selected state, and scales the icon and
 * title to 1.1 when selected. Each colour setter repaints the title only when it matches the
 * current state, so callers set both colours and then call updateSelected.
 */
package com.prilelor.ui.view.bottombar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.prilelor.R;
import com.prilelor.utils.ImageUtils;
import com.prilelor.utils.Logcat;

public class BottomTab extends LinearLayout {

    public Drawable drawable;
    public String title;
    public int activeColor;
    public int inActiveColor;
    public int position;
    /**
     * Must be non-null before any colour setter or updateSelected runs, since those unbox it.
     * initView sets it to false first for this reason.
     */
    public Boolean selected;
    public ImageView iconView;
    public TextView titleView;
    /**
     * Set by TabParser to the tab's order in the XML. BottomLayout compares it with selectedIndex.
     */
    public int indexInContainer;
    public Boolean tintColor = false;

    public BottomTab(Context context) {
        this(context, null);
    }

    public BottomTab(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logcat.Companion.d("BottomTab --> BottomTab");
        initView();
    }

    /**
     * drawable and title are still null here, so a new tab starts with an empty icon and no text
     * until the setters fill them in.
     */
    public final void initView() {
        selected = false;

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With this tab passed as root, View.inflate attaches the layout and returns the tab
        // itself, so the next line resets the tab's own layout params.
        View view = View.inflate(getContext(), R.layout.layout_battom_tab, this);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);

        iconView = findViewById(R.id.tab_image);
        titleView = findViewById(R.id.tab_text);

        iconView.setImageDrawable(drawable);
        titleView.setText(title);
        this.updateSelected(selected);
    }

    public Boolean getSelected() {
        return selected;
    }

    /**
     * Repaints in a fixed order: title colour first, then the icon, then the scale. Example:
     * selected true with tintColor false calls iconView.setSelected(true) and scales the icon and
     * title to 1.1.
     */
    public void updateSelected(Boolean selected) {
        this.selected = selected;

        setActiveColor(activeColor);
        setInActiveColor(inActiveColor);

        if (tintColor) {
            iconView.setImageDrawable(ImageUtils.INSTANCE.tintDrawable(drawable, this.selected ? activeColor : inActiveColor));
        } else {
            // Without tinting, the icon's selected state lets a state-list drawable choose its
            // image.
            iconView.setSelected(selected);
        }

        if (selected) {
            iconView.setScaleX(1.1f);
            iconView.setScaleY(1.1f);
            titleView.setScaleX(1.1f);
            titleView.setScaleY(1.1f);
        } else {
            iconView.setScaleX(1.0f);
            iconView.setScaleY(1.0f);
            titleView.setScaleX(1.0f);
            titleView.setScaleY(1.0f);
        }
    }


    public int getActiveColor() {
        return activeColor;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public int getInActiveColor() {
        return inActiveColor;
    }

    public int getIndexInContainer() {
        return indexInContainer;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Repaints the title only while selected. An inactive tab stores the colour and uses it on the
     * next updateSelected(true).
     */
    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        if (this.selected) {
            this.setColors(this.activeColor);
        }

    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Also keeps the drawable in the field, so later tinting in updateSelected uses this icon.
     */
    public void setIconResId(@DrawableRes int icon) {
        this.drawable = getResources().getDrawable(icon);
        this.iconView.setImageDrawable(drawable);
    }

    public void setInActiveColor(int inActiveColor) {
        this.inActiveColor = inActiveColor;
        if (!this.selected) {
            this.setColors(this.inActiveColor);
        }
    }

    public void setIndexInContainer(int indexInContainer) {
        this.indexInContainer = indexInContainer;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void setColors(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Only stores the flag. It takes effect at the next updateSelected call.
     */
    public void setTrintColor(Boolean tintColor) {
        this.tintColor = tintColor;
    }
}
