/*
 * Stand-in for com.dralarix.fusionsdk.ads.interstitial.InterstitialAd, part of the fusion ad SDK that is not in
 * the tree and that no registry serves: an interstitial ad handed to InterstitialAdListener.onAdLoaded.
 * Called members only. InterstitialAdAdapter implements it.
 */
package com.dralarix.fusionsdk.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    /** Shows the ad over the activity, in a dialog with a close button. */
    void show(Activity activity);

    void destroy();
}
