/* Stand-in for the fusion ad SDK's internal NativeExpressAdAdapter (not served): render() makes a placeholder view, loaded then shown; 关闭 closes it. */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.Collections;

public class NativeExpressAdAdapter extends AdAdapter {
    private final NativeExpressAdListener listener;

    public NativeExpressAdAdapter(Activity activity, NativeExpressAdListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    void onLoaded(AdRequest request) {
        listener.onNativeExpressAdLoad(Collections.singletonList(new NativeExpressAd() {
            private FrameLayout view;

            @Override
            public void render() {
                view = placeholder(v -> listener.onAdClicked(this, v));
                addButton(view, "关闭", v -> {
                    ((ViewGroup) view.getParent()).removeView(view);
                    listener.onAdClosed(this);
                });
                listener.onAdLoaded(this);
                listener.onAdShow(this);
            }

            @Override
            public View getNativeExpressView() {
                return view;
            }

            @Override
            public void destroy() {
            }
        }));
    }
}
