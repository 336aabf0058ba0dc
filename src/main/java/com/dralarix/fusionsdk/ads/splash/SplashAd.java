/*
 * Loaded splash ad that the app places into a container it supplies.
 */
package com.dralarix.fusionsdk.ads.splash;

import android.view.ViewGroup;

public interface SplashAd {
    void show(ViewGroup container);

    void destroy();
}
