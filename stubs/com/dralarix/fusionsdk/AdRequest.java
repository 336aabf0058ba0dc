/*
 * Stand-in for com.dralarix.fusionsdk.AdRequest, part of the fusion ad SDK whose internals are not in the tree
 * and that no registry serves: one ad request as FusionAdSDK builds it from an AdCode. adType: 3 native
 * (self-rendered), 4 reward video, 6 native express, 0 (unset) for banner, interstitial and splash.
 */
package com.dralarix.fusionsdk;

public class AdRequest {
    public String codeId;
    public int orientation;
    public int adCount;
    public int imgAcceptedWidth;
    public int imgAcceptedHeight;
    public float expressViewAcceptedWidth;
    public float expressViewAcceptedHeight;
    public int adType;
}
