package com.dralarix.adxsdk.ads.banner;

import android.view.View;

/**
 * 横幅广告
 */
public interface XBannerAd {
    /**
     * 当拿到广告后需要调用此函数获得ExpressView
     * 建议在{@link XBannerAdListener#onAdLoaded(XBannerAd)}方法中调用
     *
     * @return ExpressView
     */
    View getBannerView();
}
