/*
 * Static entry points for loading each ad type. Every load method copies the AdCode's code id into
 * the shared static SdkManager.codeId, fills a new AdRequest from the AdCode, and passes it to
 * AdLoader.load with an adapter that wraps the caller's listener; splash instead hands the request
 * to a new SplashAdRequester. Apart from that, the methods differ only in adType, adCount,
 * orientation and which adapter is used. init passes the context on to SdkManager.init.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.Context;

import com.dralarix.fusionsdk.ads.banner.BannerAdListener;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;
import com.dralarix.fusionsdk.model.AdCode;

public class FusionAdSDK {
    /**
     * 横幅广告
     *
     * @param activity     当前上下文
     * @param adCode       广告位配置
     * @param bannerAdLoad 广告加载监听器
     */
    public static void loadBannerAd(Activity activity, AdCode adCode, BannerAdListener bannerAdLoad) {
        // SdkManager.codeId holds only the most recent call's id, whatever the ad type, so
        // overlapping loads overwrite each other's value.
        SdkManager.codeId = adCode.getCodeId();
        AdRequest adRequest = new AdRequest();
        adRequest.codeId = adCode.getCodeId();
        // Banner does not set adType, so the field keeps whatever value AdRequest initializes it
        // with; orientation and adCount are fixed at 0, and the AdCode's own values for them are
        // not used.
        adRequest.orientation = 0;
        adRequest.adCount = 0;
        adRequest.imgAcceptedWidth = adCode.getImgAcceptedWidth();
        adRequest.imgAcceptedHeight = adCode.getImgAcceptedHeight();
        adRequest.expressViewAcceptedWidth = adCode.getExpressViewAcceptedWidth();
        adRequest.expressViewAcceptedHeight = adCode.getExpressViewAcceptedHeight();
        // The caller's listener is wrapped in a BannerAdAdapter built with the same activity.
        AdLoader.load(activity, adRequest, new BannerAdAdapter(activity, bannerAdLoad));
    }

    /**
     * 插屏广告
     *
     * @param activity            当前上下文
     * @param adCode              广告位配置
     * @param interstitialAdLoad 广告加载监听器
     */
    public static void loadInterstitialAd(Activity activity, AdCode adCode, InterstitialAdListener interstitialAdLoad) {
        SdkManager.codeId = adCode.getCodeId();
        AdRequest adRequest = new AdRequest();
        adRequest.codeId = adCode.getCodeId();
        // Same fixed orientation and count as banner, and adType is likewise left unset.
        adRequest.orientation = 0;
        adRequest.adCount = 0;
        adRequest.imgAcceptedWidth = adCode.getImgAcceptedWidth();
        adRequest.imgAcceptedHeight = adCode.getImgAcceptedHeight();
        adRequest.expressViewAcceptedWidth = adCode.getExpressViewAcceptedWidth();
        adRequest.expressViewAcceptedHeight = adCode.getExpressViewAcceptedHeight();
        AdLoader.load(activity, adRequest, new InterstitialAdAdapter(activity, interstitialAdLoad));
    }

    /**
     * 原生广告（自渲染）
     *
     * @param activity     当前上下文
     * @param adCode     广告位配置
     * @param nativeAdLoad 广告加载监听器
     */
    public static void loadNativeAd(Activity activity, AdCode adCode, NativeAdListener nativeAdLoad) {
        SdkManager.codeId = adCode.getCodeId();
        AdRequest adRequest = new AdRequest();
        adRequest.codeId = adCode.getCodeId();
        // Native loads set an explicit adType and, unlike banner, interstitial and splash, pass
        // the AdCode's adCount through.
        adRequest.adType = 3;
        adRequest.orientation = 0;
        adRequest.adCount = adCode.getAdCount();
        adRequest.imgAcceptedWidth = adCode.getImgAcceptedWidth();
        adRequest.imgAcceptedHeight = adCode.getImgAcceptedHeight();
        adRequest.expressViewAcceptedWidth = adCode.getExpressViewAcceptedWidth();
        adRequest.expressViewAcceptedHeight = adCode.getExpressViewAcceptedHeight();
        AdLoader.load(activity, adRequest, new NativeAdAdapter(activity, nativeAdLoad));
    }

    /**
     * 原生广告（模板渲染）
     *
     * @param activity             当前上下文
     * @param adCode               广告位配置
     * @param nativeExpressAdLoad 广告加载监听器
     */
    public static void loadNativeExpressAd(Activity activity, AdCode adCode, NativeExpressAdListener nativeExpressAdLoad) {
        SdkManager.codeId = adCode.getCodeId();
        AdRequest adRequest = new AdRequest();
        adRequest.codeId = adCode.getCodeId();
        // Differs from loadNativeAd only in adType and in the adapter and listener types.
        adRequest.adType = 6;
        adRequest.orientation = 0;
        adRequest.adCount = adCode.getAdCount();
        adRequest.imgAcceptedWidth = adCode.getImgAcceptedWidth();
        adRequest.imgAcceptedHeight = adCode.getImgAcceptedHeight();
        adRequest.expressViewAcceptedWidth = adCode.getExpressViewAcceptedWidth();
        adRequest.expressViewAcceptedHeight = adCode.getExpressViewAcceptedHeight();
        AdLoader.load(activity, adRequest, new NativeExpressAdAdapter(activity, nativeExpressAdLoad));
    }

    /**
     * 激励视频广告
     *
     * @param activity             当前上下文
     * @param adCode                广告位配置
     * @param rewardVideoAdLoad 广告加载监听器
     */
    public static void loadRewardVideoAd(Activity activity, AdCode adCode, RewardVideoAdListener rewardVideoAdLoad) {
        SdkManager.codeId = adCode.getCodeId();
        AdRequest adRequest = new AdRequest();
        adRequest.codeId = adCode.getCodeId();
        adRequest.adType = 4;
        // The only load that takes orientation from the AdCode instead of fixing it at 0; adCount
        // stays 0.
        adRequest.orientation = adCode.getOrientation();
        adRequest.adCount = 0;
        adRequest.imgAcceptedWidth = adCode.getImgAcceptedWidth();
        adRequest.imgAcceptedHeight = adCode.getImgAcceptedHeight();
        adRequest.expressViewAcceptedWidth = adCode.getExpressViewAcceptedWidth();
        adRequest.expressViewAcceptedHeight = adCode.getExpressViewAcceptedHeight();
        AdLoader.load(activity, adRequest, new RewardVideoAdAdapter(activity, rewardVideoAdLoad));
    }

    /**
     * 开屏广告
     *
     * @param activity          当前上下文
     * @param adCode            广告位配置
     * @param splashAdLoad 开屏监听
     */
    public static void loadSplashAd(Activity activity, AdCode adCode, SplashAdListener splashAdLoad) {
        SdkManager.codeId = adCode.getCodeId();
        AdRequest adRequest = new AdRequest();
        adRequest.codeId = adCode.getCodeId();
        // Same field values as banner, including the unset adType.
        adRequest.orientation = 0;
        adRequest.adCount = 0;
        adRequest.imgAcceptedWidth = adCode.getImgAcceptedWidth();
        adRequest.imgAcceptedHeight = adCode.getImgAcceptedHeight();
        adRequest.expressViewAcceptedWidth = adCode.getExpressViewAcceptedWidth();
        adRequest.expressViewAcceptedHeight = adCode.getExpressViewAcceptedHeight();
        // There is no AdLoader call here: the request goes to a SplashAdRequester, which receives
        // splashAdLoad both inside the adapter and directly, and the new instance is not stored.
        new SplashAdRequester(activity, adRequest, new SplashAdAdapter(activity, splashAdLoad),splashAdLoad);
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Delegates entirely to SdkManager.init with the given context.
        SdkManager.init(context);
    }

}
