/* Stand-in for the fusion ad SDK's internal AdLoader (not served): no ad server; a load answers its adapter after the call returns. */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdLoader {
    public static void load(Activity activity, final AdRequest request, final AdAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(() -> adapter.onLoaded(request));
    }
}
