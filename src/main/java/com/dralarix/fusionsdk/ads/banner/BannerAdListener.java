/*
 * Callbacks for a banner ad request: failure with code, sub-code and message, success with the ad,
 * plus click and show events.
 */
package com.dralarix.fusionsdk.ads.banner;

import android.view.View;

public interface BannerAdListener {

    /**
     * 广告加载错误回调
     */
    void onError(int code, int subCode, String msg);

    /**
     * 广告加载成功
     */
    void onAdLoaded(BannerAd ad);

    /**
     * 广告被点击
     */
    void onAdClicked(View view);

    /**
     * 广告展示
     */
    void onAdShow();
}
