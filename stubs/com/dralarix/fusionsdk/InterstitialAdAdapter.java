/*
 * Stand-in for com.dralarix.fusionsdk.InterstitialAdAdapter, part of the fusion ad SDK whose internals are not
 * in the tree and that no registry serves: turns the ad server's answer into an InterstitialAd for the app's
 * InterstitialAdListener. show(activity) puts the ad's image in a dialog with a close cross (onAdShow); a tap
 * on the image reports onAdClicked and opens the landing page; closing reports onAdClosed.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralarix.adxsdk.widget.CrossView;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;

import java.util.List;

public class InterstitialAdAdapter extends AdAdapter {
    private final InterstitialAdListener listener;

    public InterstitialAdAdapter(Activity activity, InterstitialAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onAdsLoaded(List<AdData> ads) {
        listener.onAdLoaded(new Ad(ads.get(0)));
    }

    @Override
    void onFailed(int code, int subCode, String msg) {
        listener.onError(code, subCode, msg);
    }

    private final class Ad implements InterstitialAd {
        private final AdData data;
        private Dialog dialog;

        Ad(AdData data) {
            this.data = data;
        }

        @Override
        public void show(final Activity activity) {
            if (dialog != null && dialog.isShowing()) return;
            FrameLayout frame = new FrameLayout(activity);
            ImageView image = data.newImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            CrossView close = new CrossView(activity);
            close.setStrokeColor(Color.WHITE);
            frame.addView(close, new FrameLayout.LayoutParams(close.closeSize, close.closeSize, Gravity.TOP | Gravity.END));
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(frame);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked();
                    data.click(activity);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    listener.onAdClosed();
                }
            });
            dialog.show();
            data.reportShow();
            listener.onAdShow();
        }

        @Override
        public void destroy() {
            if (dialog != null && dialog.isShowing()) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        }
    }
}
