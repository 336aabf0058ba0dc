package com.prilelor.view.bottombar;

import android.support.annotation.IdRes;

/**
 * Set through BottomLayout.setTabSelectListener. It is called only when a tab that was not already
 * selected is clicked.
 */
public interface OnTabSelectListener {
    /**
     * Called when one of the tabs from the BottomBar has been selected
     *
     * @param tabId The resource id of the selected tab
     */
    void onTabSelected(@IdRes int tabId);
}
