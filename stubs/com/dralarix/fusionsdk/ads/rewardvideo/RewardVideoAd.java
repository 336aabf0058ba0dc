/* Stand-in for the fusion ad SDK's RewardVideoAd (not served): the ad handed to RewardVideoAdListener.onAdLoaded. */
package com.dralarix.fusionsdk.ads.rewardvideo;

import android.app.Activity;

public interface RewardVideoAd {
    void show(Activity activity);
}
