/*
 * Stand-in for com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd, part of the fusion ad SDK that is not in
 * the tree and that no registry serves: a reward video ad handed to RewardVideoAdListener.onAdLoaded.
 * Called members only. RewardVideoAdAdapter implements it.
 */
package com.dralarix.fusionsdk.ads.rewardvideo;

import android.app.Activity;

public interface RewardVideoAd {
    /** Plays the ad full screen over the activity. */
    void show(Activity activity);
}
