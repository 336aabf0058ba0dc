/*
 * Stand-in for com.dralarix.adxsdk.RootLayout, a view of the ad SDK whose source is not in the tree and that
 * no registry serves: the root of the SDK's landing page (LandingPageActivity), a RelativeLayout that holds the
 * status bar strip, the web page, the title bar and the progress bar. Called members only; it also finds the
 * page's title bar and progress bar for the SDK's web clients.
 */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RootLayout extends RelativeLayout {

    public RootLayout(Context context) {
        super(context);
    }

    /** The first view of the given type in the activity's window, or null. */
    static <T extends View> T find(Activity activity, Class<T> type) {
        return activity.getWindow() == null ? null : find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
