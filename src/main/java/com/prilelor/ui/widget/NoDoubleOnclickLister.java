/*
 * Click listener base for views and dialogs that drops repeated clicks. A click is passed to
 * onNoDoubleClick or onDialogClick only if more than intervalMillis has passed since the last
 * accepted click. Both kinds of click share lastClickTime, so a view click also blocks a dialog
 * click inside the window.
 */
package com.prilelor.ui.widget;

import android.content.DialogInterface;
import android.view.View;

import com.prilelor.utils.NetworkUtil;

import java.util.Calendar;

public abstract class NoDoubleOnclickLister implements View.OnClickListener, DialogInterface.OnClickListener {
    public long lastClickTime = 0;
    public int intervalMillis = 3000;

    public NoDoubleOnclickLister() {
        this(1);
    }

    public NoDoubleOnclickLister(int num) {
        // Argument 2 on a mobile network widens the window from 3000 to 5000 ms; any other
        // argument keeps 3000.
        if (num == 2 && NetworkUtil.isMobileNetwork()) {
            intervalMillis = 5000;
        }
    }

    public void onDialogClick(DialogInterface dialog, int which) {
    }

    public void onNoDoubleClick(View v) {

    }

    @Override
    public final void onClick(View v) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // Example: if the last accepted click was at 10000 ms, a click at 12500 is dropped because
        // 2500 is not greater than 3000, while a click at 13001 is accepted. The first click
        // always passes because lastClickTime starts at 0.
        if (currentTimeMillis - lastClickTime > intervalMillis) {
            lastClickTime = currentTimeMillis;
            onNoDoubleClick(v);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        if (currentTimeMillis - lastClickTime > intervalMillis) {
            lastClickTime = currentTimeMillis;
            onDialogClick(dialog, which);
        }
    }
}
