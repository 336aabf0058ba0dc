/* Stand-in for the fusion ad SDK's internal RewardVideoAdAdapter (not served): no video; show() puts a placeholder full screen and grants the reward at once; 关闭 closes it. */
package com.dralarix.fusionsdk;

import android.app.Activity;

import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;

public class RewardVideoAdAdapter extends AdAdapter {
    private final RewardVideoAdListener listener;

    public RewardVideoAdAdapter(Activity activity, RewardVideoAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onLoaded(AdRequest request) {
        listener.onAdLoaded(a -> {
            showDialog(placeholder(v -> listener.onAdClicked()), android.R.style.Theme_Black_NoTitleBar_Fullscreen,
                    listener::onAdClosed);
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onReward();
        });
        listener.onRewardVideoCached();
    }
}
