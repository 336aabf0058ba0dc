/*
 * Callback that receives the position of a newly selected tab.
 */
package com.prilelor.ui.view.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int position);
}
