/*
 * A bottom navigation bar: a FrameLayout holding a 10px shadow view under a horizontal
 * LinearLayout of tabs. At construction it reads an XML item resource id and two colors from
 * styled attributes. TabParser then builds BottomTab views from that resource, and each tab is
 * wrapped in an equal-weight vertical cell. Clicks on a tab, or selectTabById, go to selectTab,
 * which updates every tab's selection, records selectedIndex and reports a newly chosen tab's id
 * to the OnTabSelectListener. From Lollipop on, depth comes from elevation; on older releases the
 * shadow view is shown and the top margin is pulled up by 4dp while the bar is attached.
 */
package com.prilelor.view.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Dimension;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prilelor.R;

import java.util.List;

/**
 * 底部导航栏自定义View
 */
public class BottomLayout extends FrameLayout implements View.OnClickListener {

    /**
     * May stay null; selectTab checks it before use.
     */
    OnTabSelectListener tabSelectListener;
    private LinearLayout tabContainer;
    private List<BottomTab> tabs;
    private View shadowView;
    /**
     * Position of the selected tab. populateTabs marks the tab at this index, and selectTab
     * updates it from the tab's indexInContainer.
     */
    private int selectedIndex = 0;
    private int inActiveColor;
    private int activeColor;

    public BottomLayout(Context context) {
        this(context, null);
    }

    public BottomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the shadow and the tab container first, then reads the attributes, and only then
     * parses the items, because populateTabs copies the colors into each tab at that point.
     */
    public BottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowView = new View(context);
        shadowView.setBackgroundResource(R.drawable.bb_bottom_bar_top_shadow);
        // Height 10 is in pixels, not dp; the view stays GONE unless onAttachedToWindow shows it
        // on older releases.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
        shadowView.setLayoutParams(params);
        shadowView.setVisibility(GONE);
        tabContainer = new LinearLayout(context);
        tabContainer.setGravity(Gravity.CENTER);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The shadow is added first, so the tab container is drawn above it.
        addView(shadowView);
        addView(tabContainer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initElevation(context);
        }

        int itemsResId = 0;
        if (attrs != null) {
            // Attributes left out keep 0: no items, and color 0, which is fully transparent.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomLayout);
            // index 1: tab items resource, 0: active color, 2: inactive color
            if (typedArray.hasValue(1)) {
                itemsResId = typedArray.getResourceId(1, 0);
            }
            if (typedArray.hasValue(0)) {
                activeColor = typedArray.getColor(0, 0);
            }
            if (typedArray.hasValue(2)) {
                inActiveColor = typedArray.getColor(2, 0);
            }
            // Returns the array to the framework's pool; it must not be read after this call.
            typedArray.recycle();
        }

        setItems(itemsResId);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void initElevation(Context context) {
        // An elevation set in XML wins; otherwise 8dp is used, e.g. 16px at density 2.0. BOUNDS
        // makes the outline, and so the shadow, follow the view's rectangle.
        float elevation = getElevation();
        if (elevation <= 0.0f) {
            elevation = dpToPx(getContext(), 8.0f);
        }
        setElevation(elevation);
        setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    /**
     * 设置底部导航栏的 items
     *
     * @param resResId Items 资源文件 ID
     */
    private void setItems(int resResId) {
        // Resource id 0 means no items attribute: tabs stays null and the bar shows no tabs.
        if (resResId != 0) {
            tabs = new TabParser(getContext(), resResId).parse();
            populateTabs(tabs);
        }
    }

    /**
     * 显示底部导航栏 items
     *
     * @param tabs 底部tab标签
     */
    private void populateTabs(List<BottomTab> tabs) {
        tabContainer.removeAllViews();
        if (tabs != null && !tabs.isEmpty()) {
            for (BottomTab tab : tabs) {
                // indexOf compares with equals, which BottomTab does not override, so this yields
                // the tab's own position; it costs a linear search per tab.
                int index = tabs.indexOf(tab);
                tab.setActiveColor(activeColor);
                tab.setInActiveColor(inActiveColor);
                if (index == selectedIndex) {
                    tab.updateSelection(true);
                } else {
                    tab.updateSelection(false);
                }
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT);
                // Each cell gets weight 1 in the horizontal container, so n tabs share the width
                // evenly, a third each for three tabs.
                params.weight = 1;
                linearLayout.addView(tab);
                linearLayout.setLayoutParams(params);
                tabContainer.addView(linearLayout);
                // The listener sits on the BottomTab, not on its wrapper cell, so onClick receives
                // the tab itself.
                tab.setOnClickListener(this);
            }
        }
    }

    /**
     * Selects the tab whose view id is {@code tabResId}.
     */
    public void selectTabById(@IdRes int tabResId) {
        // Searches every descendant, including tabs inside their wrapper cells; unknown ids and
        // non-tab views are ignored.
        View tab = tabContainer.findViewById(tabResId);
        if (tab != null && tab instanceof BottomTab) {
            selectTab((BottomTab) tab);
        }
    }

    /**
     * Matches tabs by view id, so every tab needs a distinct id from the XML; tabs left with the
     * default id would all match. Picking the tab that is already selected does not call the
     * listener again.
     */
    private void selectTab(BottomTab newTab) {
        for (BottomTab tab : tabs) {
            if (tab.getId() == newTab.getId()) {
                if (!tab.isTabSelected()) {
                    if (tabSelectListener != null) {
                        tab.updateSelection(true);
                        tabSelectListener.onTabSelected(tab.getId());
                    }
                }
                selectedIndex = tab.getIndexInContainer();
            } else {
                tab.updateSelection(false);
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before Lollipop there is no elevation, so the shadow view is shown and the top margin is
        // pulled up by 4dp, e.g. 6px at density 1.5, letting the bar and its shadow strip overlap
        // the content above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && shadowView != null) {
            shadowView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = getLayoutParams();
            // Only margin-capable layout params can carry the shift; otherwise the shadow shows
            // with no margin change.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                int shadowHeight = dpToPx(getContext(), 4.0f);
                mlp.setMargins(mlp.leftMargin, mlp.topMargin - shadowHeight, mlp.rightMargin
                        , mlp.bottomMargin);
                setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gives back the 4 dp taken in onAttachedToWindow, so a later attach starts from the
        // original margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && shadowView != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                int shadowHeight = dpToPx(getContext(), 4.0f);
                mlp.setMargins(mlp.leftMargin, mlp.topMargin + shadowHeight, mlp.rightMargin
                        , mlp.bottomMargin);
                setLayoutParams(params);
            }
        }
    }

    /**
     * If the OnTabSelectListener is not null , the listener will call `onTabSelected(@IdRes int tabId)`
     * when one of the tabs of the bar is selected.
     *
     * @param listener the {@link OnTabSelectListener} listener to set
     */
    public void setTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    protected static int dpToPx(@NonNull Context context, @Dimension(unit = Dimension.DP) float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        try {
            // Truncates toward zero: 8dp at density 2.75 gives 22px.
            return (int) (displayMetrics.density * dp);
        } catch (NoSuchFieldError ignored) {
            // Fallback when the density field is missing: TypedValue computes the same dp-to-pixel
            // product.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof BottomTab) {
            selectTab((BottomTab) v);
        }
    }
}
