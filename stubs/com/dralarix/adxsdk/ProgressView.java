/* Stand-in for the ad SDK's ProgressView (not served): the thin bar under the landing page's title bar, a plain view. */
package com.dralarix.adxsdk;

import android.content.Context;
import android.view.View;

public class ProgressView extends View {
    public ProgressView(Context context) {
        super(context);
    }
}
