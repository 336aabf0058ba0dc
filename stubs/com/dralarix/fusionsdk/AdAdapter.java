/*
 * Part of the stand-in for the fusion ad SDK's internals (not in the tree, not served by any registry): what
 * AdLoader hands the answer of the ad server to, on the main thread. Each ad type's adapter
 * (BannerAdAdapter, ...) turns the ads into that type's ad object and calls the app's listener.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;

import java.util.List;

public abstract class AdAdapter {
    protected final Activity activity;

    protected AdAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The ads of the answer; never empty. */
    abstract void onAdsLoaded(List<AdData> ads);

    /** No ad: code is one of AdLoader.ERROR_*, subCode the ad server's status or the HTTP code (else 0). */
    abstract void onFailed(int code, int subCode, String msg);
}
