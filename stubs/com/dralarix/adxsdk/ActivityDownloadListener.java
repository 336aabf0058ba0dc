/* Stand-in for the ad SDK's ActivityDownloadListener (not served): the landing page's download links; it downloads nothing. */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.webkit.DownloadListener;

public class ActivityDownloadListener implements DownloadListener {
    public ActivityDownloadListener(Activity activity) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
    }
}
