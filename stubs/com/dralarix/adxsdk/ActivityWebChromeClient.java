/* Stand-in for the ad SDK's ActivityWebChromeClient (not served): the landing page's WebChromeClient, the platform's as it is. */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class ActivityWebChromeClient extends WebChromeClient {
    public ActivityWebChromeClient(Activity activity) {
    }
}
