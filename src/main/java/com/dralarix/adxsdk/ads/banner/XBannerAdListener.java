package com.dralarix.adxsdk.ads.banner;

import android.view.View;

/**
 * Callbacks for a banner load. The ad comes through onAdLoaded, and failures come through onError
 * with a code and message.
 */
public interface XBannerAdListener {

    /**
     * 当拿到广告后回调
     *
     * @param ad 广告对象，若想展示广告需要调用{@link XBannerAd#getBannerView()}获取ExpressView,以便添加到Activity或Fragment的View层级
     */
    void onAdLoaded(XBannerAd ad);

    /**
     * 点击事件
     *
     * @param view ExpressView
     */
    void onAdClicked(View view);

    /**
     * 广告展示回调
     */
    void onAdShow();

    /**
     * 加载错误回调
     *
     * @param code    错误码
     * @param message 错误消息
     */
    void onError(int code, String message);

}
