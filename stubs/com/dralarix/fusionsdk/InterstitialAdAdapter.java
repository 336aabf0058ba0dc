/* Stand-in for the fusion ad SDK's internal InterstitialAdAdapter (not served): show() puts a placeholder in a dialog; 关闭 closes it. */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.app.Dialog;

import com.dralarix.fusionsdk.ads.interstitial.InterstitialAd;
import com.dralarix.fusionsdk.ads.interstitial.InterstitialAdListener;

public class InterstitialAdAdapter extends AdAdapter {
    private final InterstitialAdListener listener;

    public InterstitialAdAdapter(Activity activity, InterstitialAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onLoaded(AdRequest request) {
        listener.onAdLoaded(new InterstitialAd() {
            private Dialog dialog;

            @Override
            public void show(Activity activity) {
                dialog = showDialog(placeholder(v -> listener.onAdClicked()), 0, listener::onAdClosed);
                listener.onAdShow();
            }

            @Override
            public void destroy() {
                if (dialog != null) dialog.dismiss();
            }
        });
    }
}
