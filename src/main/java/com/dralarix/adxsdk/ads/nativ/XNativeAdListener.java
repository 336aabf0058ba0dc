/*
 * Native ad callbacks: one loaded ad, an ad rendered into a view, a loaded list, or an error.
 */
package com.dralarix.adxsdk.ads.nativ;

import android.view.View;

import java.util.List;

public interface XNativeAdListener {
    void onAdLoaded(XNativeAd ad);

    void onAdRendered(XNativeAd ad, View view);

    void onNativeAdLoad(List<XNativeAd> list);

    void onError(int code, String message);
}
