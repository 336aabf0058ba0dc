/*
 * Stand-in for com.dralarix.fusionsdk.ads.nativ.NativeExpressAd, part of the fusion ad SDK that is not in the
 * tree and that no registry serves: a native ad that the SDK lays out itself (a template), handed over in
 * NativeExpressAdListener.onNativeExpressAdLoad. Called members only. NativeExpressAdAdapter implements it.
 */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;

public interface NativeExpressAd {
    /** Builds the ad's view; then NativeExpressAdListener.onAdLoaded(ad) reports it ready to add. */
    void render();

    /** The view built by render(); null before. */
    View getNativeExpressView();

    void destroy();
}
