package com.dralarix.adxsdk.ads.splash;

/**
 * Callbacks for a splash load. Pass the ad from onAdLoaded to showAd together with a container
 * view.
 */
public interface XSplashAdListener {
    /**
     * 当拿到广告后回调
     *
     * @param ad 广告对象，若想展示广告需要调用{@link XSplashAd#showAd(android.view.ViewGroup)}
     */
    void onAdLoaded(XSplashAd ad);

    /**
     * 关闭广告回调
     */
    void onAdClosed();

    /**
     * 开屏广告点击回调
     */
    void onAdClicked();

    /**
     * 开屏广告展示回调
     */
    void onAdShow();

    /**
     * 开屏加载出现错误回调
     *
     * @param code    错误码
     * @param message 错误提示
     */
    void onError(int code, String message);

}
