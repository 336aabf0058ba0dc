/*
 * Builds a horizontal bottom tab bar. The constructor reads colours, a tint flag and a menu XML
 * resource from styled attributes. TabParser turns that resource into BottomTab views, and
 * layoutTabs wraps each one in an equal-weight cell inside tabContainer. Taps come back to
 * onClick, which calls selectTab only for a tab other than the current one. selectTab selects that
 * tab, clears the rest and reports the tab's position to the listener. selectedIndex is the state
 * shared between the first layout and later selections.
 */
package com.prilelor.ui.view.bottombar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;

import com.prilelor.R;

import java.util.List;

public class BottomLayout extends FrameLayout implements View.OnClickListener {

    public Activity activity;
    public LinearLayout tabContainer;
    public List<BottomTab> tabs;
    /**
     * Index of the selected tab. layoutTabs compares it with list positions and onClick with each
     * tab's indexInContainer. The default 0 selects the first tab when tabs are first laid out.
     */
    public int selectedIndex = 0;
    public OnTabSelectListener tabSelectListener;

    /**
     * Passed to every tab in layoutTabs. When true, tabs tint their icon drawable instead of
     * toggling the icon's selected state.
     */
    public Boolean tintColor = false;
    public int activeColor;
    public int inActiveColor;

    public BottomLayout(Context context) {
        this(context, null);
    }

    public BottomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tabContainer = new LinearLayout(context);
        tabContainer.setGravity(Gravity.CENTER);

        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        // 0 means no menu, so setItems builds nothing and tabs stays null. This is also the result
        // when the view is created in code with no attributes.
        int menuResId = 0;
        if (attrs != null) {
            // Attributes are read by their index in the BottomLayout styleable array, so the
            // numbers must follow that array's order.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomLayout);
            if (typedArray.hasValue(1)) {
                menuResId = typedArray.getResourceId(1, 0);
            }

            if (typedArray.hasValue(0)) {
                activeColor = typedArray.getColor(0, 0);
            }
            if (typedArray.hasValue(2)) {
                inActiveColor = typedArray.getColor(2, 0);
            }

            if (typedArray.hasValue(5)) {
                tintColor = typedArray.getBoolean(5, false);
            }
            // The TypedArray must not be touched after recycle, so all values are copied into
            // fields first.
            typedArray.recycle();
        }
        // Runs after the colours and tint flag are read, so layoutTabs can pass them on to every
        // tab.
        setItems(menuResId);
    }


    private void setItems(@XmlRes int menuResId) {

        if (menuResId != 0) {
            tabs = new TabParser(getContext(), menuResId).parse();
            layoutTabs(tabs);
        }

    }

    /**
     * Needs tabs to be non-null, so it is only usable after a menu was parsed. Tabs are matched by
     * view id. The listener fires only when the matched tab was not already selected, but
     * selectedIndex is updated either way.
     */
    public final void selectTab(BottomTab selectedTab) {
        for (BottomTab tab : tabs) {
            if (tab.getId() == selectedTab.getId()) {
                if (!tab.getSelected()) {
                    tab.updateSelected(true);
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabSelected(tab.getPosition());
                    }
                }
                selectedIndex = tab.getIndexInContainer();
            } else {
                tab.updateSelected(Boolean.valueOf(false));
            }
        }
    }

    /**
     * Clears tabContainer first, so calling it again rebuilds the bar instead of appending to it.
     * The colours and tint flag are set before updateSelected because updateSelected repaints from
     * those fields.
     */
    public final void layoutTabs(List<BottomTab> tabs) {
        tabContainer.removeAllViews();
        if (tabs != null && !tabs.isEmpty()) {
            for (int i = 0; i < tabs.size(); ++i) {
                BottomTab tab = tabs.get(i);
                int index = tabs.indexOf(tab);
                tab.setActiveColor(activeColor);
                tab.setInActiveColor(inActiveColor);
                tab.setTrintColor(tintColor);
                tab.setPosition(index);
                tab.updateSelected(index == selectedIndex);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                // A view can have only one parent, so a tab from an earlier layout pass is
                // detached before it is re-added. Otherwise addView throws IllegalStateException.
                if (tab.getParent() != null) {
                    ((ViewGroup) tab.getParent()).removeView(tab);
                }
                itemView.addView(tab);
                itemView.setLayoutParams(layoutParams);
                tabContainer.addView(itemView);
                // The listener sits on the tab itself, not on its cell, so only taps inside the
                // BottomTab reach onClick.
                tab.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps on the tab that is already current. Example: with selectedIndex 0, a tap on
        // the tab whose indexInContainer is 2 calls selectTab, which sets selectedIndex to 2.
        if (v instanceof BottomTab && selectedIndex != ((BottomTab) v).getIndexInContainer()) {
            this.selectTab((BottomTab) v);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public void setTabSelectListener(OnTabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }
}
