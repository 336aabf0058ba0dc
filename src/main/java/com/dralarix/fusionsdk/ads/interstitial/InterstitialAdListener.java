/*
 * Callbacks for an interstitial ad request: failure with code, sub-code and message, success with
 * the ad, and close, click and show events.
 */
package com.dralarix.fusionsdk.ads.interstitial;

public interface InterstitialAdListener {

    /**
     * 广告加载错误回调
     */
    void onError(int code, int subCode, String msg);

    /**
     * 广告加载成功
     */
    void onAdLoaded(InterstitialAd ad);

    /**
     * 广告关闭
     */
    void onAdClosed();

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 广告展示
     */
    void onAdShow();
}
