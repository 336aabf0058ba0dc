/* Stand-in for the fusion ad SDK's internal SplashAdAdapter (not served): show() fills the container with a placeholder; 跳过 closes it. */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

public class SplashAdAdapter extends AdAdapter {
    private final SplashAdListener listener;

    public SplashAdAdapter(Activity activity, SplashAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onLoaded(AdRequest request) {
        listener.onAdLoaded(new SplashAd() {
            @Override
            public void show(final ViewGroup container) {
                final FrameLayout view = placeholder(v -> listener.onAdClicked());
                addButton(view, "跳过", v -> {
                    container.removeView(view);
                    listener.onAdClosed();
                });
                container.removeAllViews();
                container.addView(view);
                listener.onAdShow();
            }

            @Override
            public void destroy() {
            }
        });
    }
}
