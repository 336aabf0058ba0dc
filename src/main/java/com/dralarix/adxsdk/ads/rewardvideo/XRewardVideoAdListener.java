/*
 * Empty listener type for reward video ads; declares no callbacks.
 */
package com.dralarix.adxsdk.ads.rewardvideo;

public interface XRewardVideoAdListener {
}
