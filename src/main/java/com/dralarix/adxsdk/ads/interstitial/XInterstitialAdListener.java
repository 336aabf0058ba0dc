package com.dralarix.adxsdk.ads.interstitial;

/**
 * Callbacks for an interstitial load. Call show() on the ad passed to onAdLoaded to display it.
 */
public interface XInterstitialAdListener {

    /**
     * 当拿到广告后回调
     *
     * @param ad 广告对象，若想展示广告需要调用{@link XInterstitialAd#show()}
     */
    void onAdLoaded(XInterstitialAd ad);

    /**
     * 关闭广告回调
     */
    void onAdClosed();

    /**
     * 点击回调
     */
    void onAdClicked();

    /**
     * 广告展示回调
     */
    void onAdShow();

    /**
     * 出现错误回调
     *
     * @param code    错误码
     * @param message 错误提示
     */
    void onError(int code, String message);

}
