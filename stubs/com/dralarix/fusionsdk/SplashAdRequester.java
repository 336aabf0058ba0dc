/*
 * Stand-in for com.dralarix.fusionsdk.SplashAdRequester, part of the fusion ad SDK whose internals are not in
 * the tree and that no registry serves: a splash request with a time limit. It starts the load at once (the
 * caller keeps no reference); when no answer has come within TIMEOUT_MS the listener gets onAdTimeout and a
 * later answer is dropped; else the answer goes to the SplashAdAdapter.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dralarix.fusionsdk.ads.splash.SplashAdListener;

import java.util.List;

public class SplashAdRequester {
    static final long TIMEOUT_MS = 3000;
    private boolean answered;
    private boolean timedOut;

    public SplashAdRequester(Activity activity, AdRequest request, final SplashAdAdapter adapter,
                             final SplashAdListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (answered) return;
                timedOut = true;
                listener.onAdTimeout();
            }
        };
        handler.postDelayed(timeout, TIMEOUT_MS);
        AdLoader.load(activity, request, new AdAdapter(activity) {
            @Override
            void onAdsLoaded(List<AdData> ads) {
                if (!answer()) return;
                adapter.onAdsLoaded(ads);
            }

            @Override
            void onFailed(int code, int subCode, String msg) {
                if (!answer()) return;
                adapter.onFailed(code, subCode, msg);
            }

            private boolean answer() {
                if (timedOut) return false;
                answered = true;
                handler.removeCallbacks(timeout);
                return true;
            }
        });
    }
}
