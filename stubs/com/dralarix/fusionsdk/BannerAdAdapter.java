/*
 * Stand-in for com.dralarix.fusionsdk.BannerAdAdapter, part of the fusion ad SDK whose internals are not in the
 * tree and that no registry serves: turns the ad server's answer into a BannerAd (the ad's image as a view)
 * for the app's BannerAdListener. onAdShow when the view first reaches the screen; a tap reports
 * onAdClicked and opens the landing page.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralarix.fusionsdk.ads.banner.BannerAd;
import com.dralarix.fusionsdk.ads.banner.BannerAdListener;

import java.util.List;

public class BannerAdAdapter extends AdAdapter {
    private final BannerAdListener listener;

    public BannerAdAdapter(Activity activity, BannerAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onAdsLoaded(List<AdData> ads) {
        final AdData data = ads.get(0);
        final ImageView view = data.newImageView(activity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v);
                data.click(activity);
            }
        });
        data.whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        listener.onAdLoaded(new BannerAd() {
            @Override
            public View getBannerView() {
                return view;
            }

            @Override
            public void destroy() {
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    @Override
    void onFailed(int code, int subCode, String msg) {
        listener.onError(code, subCode, msg);
    }
}
