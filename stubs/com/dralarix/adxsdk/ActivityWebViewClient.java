/* Stand-in for the ad SDK's ActivityWebViewClient (not served): the landing page's WebViewClient; links load in the page. */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.webkit.WebViewClient;

public class ActivityWebViewClient extends WebViewClient {
    public ActivityWebViewClient(Activity activity) {
    }
}
