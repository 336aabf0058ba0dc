/*
 * Callbacks for a native express ad request: failure with codes, success with one ad or a list,
 * and click, show and close events.
 */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;

import java.util.List;

public interface NativeExpressAdListener {

    /**
     * 广告加载错误回调
     */
    void onError(int code, int subCode, String msg);

    /**
     * 广告加载成功
     */
    void onAdLoaded(NativeExpressAd ad);

    /**
     * 广告被点击
     *
     * @param view            被点击的广告的视图
     */
    void onAdClicked(NativeExpressAd nativeExpressAd, View view);

    /**
     * 广告展示
     */
    void onAdShow(NativeExpressAd nativeExpressAd);

    /**
     * 广告关闭
     */
    void onAdClosed(NativeExpressAd nativeExpressAd);

    /**
     * 广告列表加载成功
     */
    void onNativeExpressAdLoad(List<NativeExpressAd> nativeExpressAds);
}
