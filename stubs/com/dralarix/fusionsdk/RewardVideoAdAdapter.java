/*
 * Stand-in for com.dralarix.fusionsdk.RewardVideoAdAdapter, part of the fusion ad SDK whose internals are not
 * in the tree and that no registry serves: turns the ad server's answer into a RewardVideoAd for the app's
 * RewardVideoAdListener (onAdLoaded, then onRewardVideoCached: the material is fetched with the answer). The
 * stand-in ad server sends no video, so show(activity) plays the ad's image full screen for PLAY_MS
 * (onAdShow), then reports onVideoComplete and onReward and shows the close cross; closing reports onAdClosed.
 * A tap on the image reports onAdClicked and opens the landing page.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralarix.adxsdk.widget.CrossView;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAd;
import com.dralarix.fusionsdk.ads.rewardvideo.RewardVideoAdListener;

import java.util.List;

public class RewardVideoAdAdapter extends AdAdapter {
    static final long PLAY_MS = 5000;
    private final RewardVideoAdListener listener;

    public RewardVideoAdAdapter(Activity activity, RewardVideoAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onAdsLoaded(List<AdData> ads) {
        listener.onAdLoaded(new Ad(ads.get(0)));
        listener.onRewardVideoCached();
    }

    @Override
    void onFailed(int code, int subCode, String msg) {
        listener.onError(code, subCode, msg);
    }

    private final class Ad implements RewardVideoAd {
        private final AdData data;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Ad(AdData data) {
            this.data = data;
        }

        @Override
        public void show(final Activity activity) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setBackgroundColor(Color.BLACK);
            ImageView image = data.newImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            final CrossView close = new CrossView(activity);
            close.setStrokeColor(Color.WHITE);
            close.setVisibility(View.GONE);
            frame.addView(close, new FrameLayout.LayoutParams(close.closeSize, close.closeSize, Gravity.TOP | Gravity.END));
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(frame);
            dialog.setCancelable(false);
            final Runnable played = new Runnable() {
                @Override
                public void run() {
                    listener.onVideoComplete();
                    listener.onReward();
                    close.setVisibility(View.VISIBLE);
                    dialog.setCancelable(true);
                }
            };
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
                    handler.removeCallbacks(played);
                    listener.onAdClosed();
                }
            });
            dialog.show();
            data.reportShow();
            listener.onAdShow();
            handler.postDelayed(played, PLAY_MS);
        }
    }
}
