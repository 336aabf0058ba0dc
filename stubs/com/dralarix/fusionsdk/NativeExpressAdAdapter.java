/*
 * Stand-in for com.dralarix.fusionsdk.NativeExpressAdAdapter, part of the fusion ad SDK whose internals are not
 * in the tree and that no registry serves: turns the ad server's answer into NativeExpressAds for the app's
 * NativeExpressAdListener.onNativeExpressAdLoad. render() builds the ad's card (image with a close cross,
 * title, text) and reports onAdLoaded(ad); onAdShow when the card first reaches the screen; a tap reports
 * onAdClicked and opens the landing page; the cross removes the card and reports onAdClosed.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralarix.adxsdk.widget.CrossView;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdAdapter extends AdAdapter {
    private final NativeExpressAdListener listener;

    public NativeExpressAdAdapter(Activity activity, NativeExpressAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onAdsLoaded(List<AdData> ads) {
        List<NativeExpressAd> list = new ArrayList<>();
        for (AdData data : ads) list.add(new Ad(data));
        listener.onNativeExpressAdLoad(list);
    }

    @Override
    void onFailed(int code, int subCode, String msg) {
        listener.onError(code, subCode, msg);
    }

    private final class Ad implements NativeExpressAd {
        private final AdData data;
        private View view;

        Ad(AdData data) {
            this.data = data;
        }

        @Override
        public void render() {
            if (view == null) {
                LinearLayout card = new LinearLayout(activity);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setBackgroundColor(Color.WHITE);
                FrameLayout top = new FrameLayout(activity);
                int imageHeight = activity.getResources().getDisplayMetrics().widthPixels / 2;
                top.addView(data.newImageView(activity), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, imageHeight));
                CrossView close = new CrossView(activity);
                close.setStrokeColor(Color.WHITE);
                top.addView(close, new FrameLayout.LayoutParams(close.closeSize, close.closeSize, Gravity.TOP | Gravity.END));
                card.addView(top);
                TextView title = new TextView(activity);
                title.setText(data.title);
                title.setTextColor(Color.parseColor("#333333"));
                title.setTextSize(16);
                card.addView(title);
                TextView desc = new TextView(activity);
                desc.setText(data.desc);
                desc.setTextColor(Color.parseColor("#666666"));
                desc.setTextSize(13);
                card.addView(desc);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(Ad.this, v);
                        data.click(activity);
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detach();
                        listener.onAdClosed(Ad.this);
                    }
                });
                data.whenShown(card, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow(Ad.this);
                    }
                });
                view = card;
            }
            listener.onAdLoaded(this);
        }

        @Override
        public View getNativeExpressView() {
            return view;
        }

        @Override
        public void destroy() {
            detach();
        }

        private void detach() {
            if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
