/* Stand-in for the fusion ad SDK's internal NativeAdAdapter (not served): one NativeAd with a placeholder title and no images; the app lays it out. */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dralarix.fusionsdk.ads.nativ.NativeAd;
import com.dralarix.fusionsdk.ads.nativ.NativeAdListener;

import java.util.Collections;
import java.util.List;

public class NativeAdAdapter extends AdAdapter {
    private final NativeAdListener listener;

    public NativeAdAdapter(Activity activity, NativeAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onLoaded(final AdRequest request) {
        listener.onNativeAdLoad(Collections.singletonList(new NativeAd() {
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
                return null;
            }

            @Override
            public String getDesc() {
                return "广告位 " + request.codeId;
            }

            @Override
            public String getTitle() {
                return "广告";
            }

            @Override
            public String getIconUrl() {
                return null;
            }

            @Override
            public int getCreativeType() {
                return 0;
            }

            @Override
            public String getHtmlSnippet() {
                return null;
            }

            @Override
            public List<String> getImageUrls() {
                return Collections.emptyList();
            }

            /** The ad is on screen: onAdLoaded (the app's screens log it as shown); a tap on clickView is a click. */
            @Override
            public void registerView(ViewGroup viewGroup, View clickView) {
                clickView.setOnClickListener(click(v -> listener.onAdClicked(this, v)));
                listener.onAdLoaded(this);
            }

            @Override
            public void destroy() {
            }
        }));
    }
}
