/* Stand-in for the fusion ad SDK's internal BannerAdAdapter (not served): a placeholder banner, loaded then shown; a tap is a click. */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;

import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

public class BannerAdAdapter extends AdAdapter {
    private final BannerAdListener listener;

    public BannerAdAdapter(Activity activity, BannerAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onLoaded(AdRequest request) {
        final View view = placeholder(listener::onAdClicked);
        listener.onAdLoaded(new BannerAd() {
            @Override
            public View getBannerView() {
                return view;
            }

            @Override
            public void destroy() {
            }
        });
        listener.onAdShow();
    }
}
