package com.dralarix.adxsdk.ads.interstitial;

/**
 * 插屏广告
 */
public interface XInterstitialAd {
    /**
     * 当拿到广告后，可以调用此方法来进行广告的展示，建议在{@link XInterstitialAdListener#onAdLoaded(XInterstitialAd)} 方法中调用
     */
    void show();
}
