/* Stand-in for the fusion ad SDK's internal SdkManager (not served): the code of the latest load; init needs nothing. */
package com.dralarix.fusionsdk;

import android.content.Context;

public class SdkManager {
    public static String codeId;

    public static void init(Context context) {
    }
}
