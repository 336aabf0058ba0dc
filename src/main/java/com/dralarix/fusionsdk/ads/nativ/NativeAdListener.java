/*
 * Callbacks for a native ad request: failure with codes, success with one or several ads, and
 * clicks.
 */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;

import java.util.List;

public interface NativeAdListener {

    /**
     * 广告加载错误回调
     */
    void onError(int code, int subCode, String msg);

    /**
     * 广告加载成功
     */
    void onAdLoaded(NativeAd ad);

    /**
     * 广告被点击
     * @param view  被点击的广告对应的视图
     */
    void onAdClicked(NativeAd nativeAd, View view);

    /**
     * 广告列表加载成功
     */
    void onNativeAdLoad(List<NativeAd> nativeAds);

}
