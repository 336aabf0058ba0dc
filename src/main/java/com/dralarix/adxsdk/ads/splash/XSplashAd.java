package com.dralarix.adxsdk.ads.splash;

import android.view.ViewGroup;

/**
 * 开屏广告
 */
public interface XSplashAd {
    /**
     * 当拿到广告后，可以调用此方法来进行广告的展示，
     * 建议在{@link XSplashAdListener#onAdLoaded(XSplashAd)}间调用
     *
     * @param spreadViewContainer 开屏广告成功后的加载的地方，建议传入activity的ContentView或其子View
     */
    void showAd(ViewGroup spreadViewContainer);
}
