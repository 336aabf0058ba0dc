/* Stand-in for the fusion ad SDK's internal SplashAdRequester (not served): starts the splash load; the answer comes at once, so never a timeout. */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

public class SplashAdRequester {
    public SplashAdRequester(Activity activity, AdRequest request, SplashAdAdapter adapter, SplashAdListener listener) {
        AdLoader.load(activity, request, adapter);
    }
}
