/*
 * Stand-in for com.dralarix.fusionsdk.SplashAdAdapter, part of the fusion ad SDK whose internals are not in the
 * tree and that no registry serves: turns the ad server's answer into a SplashAd for the app's
 * SplashAdListener. show(container) fills the container with the ad's image and a "skip" countdown of
 * SHOW_SECONDS (onAdShow); when it runs out or "skip" is tapped, the ad leaves the container (onAdClosed). A tap
 * on the image reports onAdClicked and opens the landing page.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

import java.util.List;

public class SplashAdAdapter extends AdAdapter {
    static final int SHOW_SECONDS = 5;
    private final SplashAdListener listener;

    public SplashAdAdapter(Activity activity, SplashAdListener listener) {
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

    private final class Ad implements SplashAd {
        private final AdData data;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private FrameLayout frame;
        private TextView skip;
        private int secondsLeft;
        private boolean closed;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                secondsLeft--;
                if (secondsLeft <= 0) {
                    close();
                } else {
                    skip.setText("跳过 " + secondsLeft);
                    handler.postDelayed(this, 1000);
                }
            }
        };

        Ad(AdData data) {
            this.data = data;
        }

        @Override
        public void show(ViewGroup container) {
            if (container == null || frame != null) return;
            frame = new FrameLayout(container.getContext());
            View image = data.newImageView(container.getContext());
            frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            skip = new TextView(container.getContext());
            secondsLeft = SHOW_SECONDS;
            skip.setText("跳过 " + secondsLeft);
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.parseColor("#99000000"));
            int padding = (int) (8 * container.getResources().getDisplayMetrics().density);
            skip.setPadding(padding, padding / 2, padding, padding / 2);
            FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            skipParams.setMargins(padding, padding, padding, padding);
            frame.addView(skip, skipParams);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked();
                    data.click(activity);
                }
            });
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            container.removeAllViews();
            container.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            data.reportShow();
            listener.onAdShow();
            handler.postDelayed(tick, 1000);
        }

        private void close() {
            if (closed) return;
            closed = true;
            detach();
            listener.onAdClosed();
        }

        @Override
        public void destroy() {
            closed = true;
            detach();
        }

        private void detach() {
            handler.removeCallbacks(tick);
            if (frame != null && frame.getParent() instanceof ViewGroup) ((ViewGroup) frame.getParent()).removeView(frame);
        }
    }
}
