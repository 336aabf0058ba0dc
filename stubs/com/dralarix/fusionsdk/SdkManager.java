/*
 * Stand-in for com.dralarix.fusionsdk.SdkManager, part of the fusion ad SDK whose internals are not in the tree
 * and that no registry serves (FusionAdSDK.java, the listeners and AdCode are in the tree). Called members
 * only: the code of the latest load call and init(Context), which keeps the application context.
 */
package com.dralarix.fusionsdk;

import android.content.Context;

public class SdkManager {
    /** The ad code of the latest load call, of any ad type (FusionAdSDK sets it). */
    public static String codeId;
    public static Context context;

    public static void init(Context context) {
        SdkManager.context = context == null ? null : context.getApplicationContext();
    }
}
