/*
 * Popup window with one private helper that dismisses it.
 */
package com.prilelor.ui.widget;

import android.view.View;

public class HomeAdsPop extends BasePopupWindow {

    private void dismissPopup(View floatLayout) {
        this.dismiss();
    }
}
