/*
 * Contract for a loaded banner ad: exposes its view and releases it.
 */
package com.dralarix.fusionsdk.ads.banner;

import android.view.View;

public interface BannerAd {
    View getBannerView();
    void destroy();
}
