/* Stand-in for the fusion ad SDK's InterstitialAd (not served): the ad handed to InterstitialAdListener.onAdLoaded. */
package com.dralarix.fusionsdk.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void show(Activity activity);

    void destroy();
}
