/* Stand-in for the fusion ad SDK's NativeExpressAd (not served): an ad the SDK lays out; render() makes its view, then onAdLoaded. */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;

public interface NativeExpressAd {
    void render();

    View getNativeExpressView();

    void destroy();
}
