/* Stand-in for the ad SDK's RootLayout (not served): the landing page's root, a RelativeLayout. */
package com.dralarix.adxsdk;

import android.content.Context;
import android.widget.RelativeLayout;

public class RootLayout extends RelativeLayout {
    public RootLayout(Context context) {
        super(context);
    }
}
