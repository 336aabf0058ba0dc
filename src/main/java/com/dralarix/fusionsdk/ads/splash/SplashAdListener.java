/*
 * Callbacks for a splash ad request: failure with codes, success, close, timeout, click and show
 * events.
 */
package com.dralarix.fusionsdk.ads.splash;

public interface SplashAdListener {

    /**
     * 广告加载错误回调
     */
    void onError(int code, int subCode, String msg);

    /**
     * 广告加载成功
     */
    void onAdLoaded(SplashAd ad);

    /**
     * 广告关闭
     */
    void onAdClosed();

    /**
     * 广告请求超时
     */
    void onAdTimeout();

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 广告展示
     */
    void onAdShow();
}
