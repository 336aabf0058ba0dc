/*
 * Callbacks for a rewarded video request: load failure or success, then close, click, show,
 * reward, completion, playback error and cache events.
 */
package com.dralarix.fusionsdk.ads.rewardvideo;

public interface RewardVideoAdListener {

    /**
     * 广告加载错误回调
     */
    void onError(int code, int subCode, String msg);

    /**
     * 广告加载成功
     */
    void onAdLoaded(RewardVideoAd ad);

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

    /**
     * 广告奖励发放
     */
    void onReward();

    /**
     * 广告播放完成
     */
    void onVideoComplete();

    /**
     * 广告播放错误
     */
    void onVideoError();

    /**
     * 广告缓存成功
     */
    void onRewardVideoCached();
}
