/*
 * Click listener for views and dialogs that forwards a click to the matching onNoDoubleClick only
 * when more than the minimum delay has passed since the last forwarded click. Both kinds of click
 * share one timestamp, so either kind blocks the other within the window.
 */
package com.prilelor.widget;

import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;

import org.tormevel.base.http.HttpUtils;

public abstract class NoDoubleOnclickLister implements DialogInterface.OnClickListener, View.OnClickListener {
    private int MIN_CLICK_DELAY_TIME = 3*1000;//点击时间间隔
    private long lastClickTime = 0;

    /**
     * Only delay 2 with a network available widens the window to 5 s; every other case, including
     * the no-argument constructor, keeps 3 s.
     */
    public NoDoubleOnclickLister(int delay) {
        if (delay == 2 && HttpUtils.isNetworkAvailable()) {
            MIN_CLICK_DELAY_TIME = 5 * 1000;
        }
    }

    public NoDoubleOnclickLister() {
        this(1);
    }

    @Override
    public final void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(view);
        }
    }

    public void onNoDoubleClick(View view) {

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(dialogInterface, i);
        }
    }
    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {

    }
}
