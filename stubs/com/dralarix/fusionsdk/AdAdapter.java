/* Stand-in for the fusion ad SDK's internal AdAdapter (not served): gets a load's answer and gives the placeholder ad's views. */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class AdAdapter {
    static final String LANDING_PAGE = "com.dralarix.adxsdk.activity.LandingPageActivity";
    protected final Activity activity;

    protected AdAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The load's answer, on the main thread: one placeholder ad. */
    abstract void onLoaded(AdRequest request);

    /** A tap: tells the listener, then opens the SDK's landing page on a blank address. */
    View.OnClickListener click(final View.OnClickListener onClick) {
        return v -> {
            onClick.onClick(v);
            activity.startActivity(new Intent().setClassName(activity, LANDING_PAGE).putExtra("landUrl", "about:blank"));
        };
    }

    /** A plain grey block, at least half a screen width high; a tap is a click. */
    FrameLayout placeholder(View.OnClickListener onClick) {
        FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinimumHeight(activity.getResources().getDisplayMetrics().widthPixels / 2);
        view.setOnClickListener(click(onClick));
        return view;
    }

    /** Puts a word button at the view's top right. */
    static void addButton(FrameLayout view, String word, View.OnClickListener onClick) {
        TextView button = new TextView(view.getContext());
        button.setText(word);
        button.setPadding(24, 12, 24, 12);
        button.setOnClickListener(onClick);
        view.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Shows the view in a dialog with a 关闭 button; dismissing it runs onClosed. */
    Dialog showDialog(FrameLayout view, int theme, Runnable onClosed) {
        final Dialog dialog = new Dialog(activity, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addButton(view, "关闭", v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        return dialog;
    }
}
