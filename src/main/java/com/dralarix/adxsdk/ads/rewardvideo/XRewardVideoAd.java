/*
 * Empty marker type for a reward video ad; declares no methods.
 */
package com.dralarix.adxsdk.ads.rewardvideo;

public interface XRewardVideoAd {
}
