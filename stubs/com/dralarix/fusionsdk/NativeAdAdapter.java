/*
 * Stand-in for com.dralarix.fusionsdk.NativeAdAdapter, part of the fusion ad SDK whose internals are not in the
 * tree and that no registry serves: turns the ad server's answer into NativeAds (title, text, image and icon
 * addresses, which the app lays out itself) for the app's NativeAdListener.onNativeAdLoad. registerView(
 * container, clickView) is where the ad reaches the screen: the impression is reported and onAdLoaded(ad)
 * called (the app's screens read it as the ad shown); a tap on clickView reports onAdClicked and opens the
 * landing page.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAdAdapter extends AdAdapter {
    private final NativeAdListener listener;

    public NativeAdAdapter(Activity activity, NativeAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onAdsLoaded(List<AdData> ads) {
        List<NativeAd> list = new ArrayList<>();
        for (AdData data : ads) list.add(new Ad(data));
        listener.onNativeAdLoad(list);
    }

    @Override
    void onFailed(int code, int subCode, String msg) {
        listener.onError(code, subCode, msg);
    }

    private final class Ad implements NativeAd {
        private final AdData data;
        private View clickView;

        Ad(AdData data) {
            this.data = data;
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public String getImageUrl() {
            return data.imageUrl;
        }

        @Override
        public String getDesc() {
            return data.desc;
        }

        @Override
        public String getTitle() {
            return data.title;
        }

        @Override
        public String getIconUrl() {
            return data.iconUrl;
        }

        @Override
        public int getCreativeType() {
            return data.creativeType;
        }

        @Override
        public String getHtmlSnippet() {
            return "";
        }

        @Override
        public List<String> getImageUrls() {
            return Collections.singletonList(data.imageUrl);
        }

        @Override
        public void registerView(ViewGroup viewGroup, View clickView) {
            this.clickView = clickView;
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(Ad.this, v);
                    data.click(activity);
                }
            });
            data.reportShow();
            listener.onAdLoaded(this);
        }

        @Override
        public void destroy() {
            if (clickView != null) clickView.setOnClickListener(null);
        }
    }
}
