/* Stand-in for the fusion ad SDK's internal AdRequest (not served): one request as FusionAdSDK fills it from an AdCode. */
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
