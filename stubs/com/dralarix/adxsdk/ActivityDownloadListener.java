/*
 * Stand-in for com.dralarix.adxsdk.ActivityDownloadListener, a class of the ad SDK whose source is not in the
 * tree and that no registry serves: what the SDK's landing page does with a download link (an advertiser's
 * APK). The stand-in downloads nothing itself: it hands the link to the app that views it (a browser), if any.
 */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public class ActivityDownloadListener implements DownloadListener {
    private final Activity activity;

    public ActivityDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app takes the link
        }
    }
}
