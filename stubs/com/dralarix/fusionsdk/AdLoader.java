/*
 * Stand-in for com.dralarix.fusionsdk.AdLoader, part of the fusion ad SDK whose internals are not in the tree
 * and that no registry serves. The SDK's own ad server can't be had; the stand-in asks the ad server of the
 * app's stand-in backend (stub.backend.StandInServer) when the system property prilelor.backend points at it:
 * GET <backend>/myad/udi/uarc?s=<ad code>&pgn=<package>&v=<sdk version>, its answer
 * {"status", "error_msg", "ads": [{"title", "desc", "image", "icon", "lp", "pm", "cm", ...}]}.
 * Without that setting, or when the answer has no ad, the adapter (and so the app's listener) gets an error.
 * The request runs on a background thread; the adapter is called on the main thread. For the ad types the SDK
 * draws itself (all but native, adType 3) the image is fetched with the answer.
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdLoader {
    /** No ad server is set (system property prilelor.backend). */
    public static final int ERROR_NO_AD_SERVER = 1;
    /** The request failed (subCode: the HTTP code, or 0). */
    public static final int ERROR_NETWORK = 2;
    /** The ad server has no ad for this code (subCode: its status). */
    public static final int ERROR_NO_AD = 3;
    /** The ad's image could not be fetched. */
    public static final int ERROR_CREATIVE = 4;

    static final String SDK_VERSION = "1.0";
    static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(Activity activity, final AdRequest request, final AdAdapter adapter) {
        final String packageName = activity.getPackageName();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AdData> ads = new ArrayList<>();
                final Object[] error = fetch(packageName, request, ads);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) adapter.onAdsLoaded(ads);
                        else adapter.onFailed((Integer) error[0], (Integer) error[1], (String) error[2]);
                    }
                });
            }
        }, "fusion-ad-loader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Fills ads from the ad server's answer; returns null, or {code, subCode, message} when there is no ad. */
    private static Object[] fetch(String packageName, AdRequest request, List<AdData> ads) {
        HttpUrl backend = HttpUrl.parse(System.getProperty("prilelor.backend", ""));
        if (backend == null) return new Object[]{ERROR_NO_AD_SERVER, 0, "no ad server"};
        HttpUrl url = backend.newBuilder().encodedPath("/myad/udi/uarc")
                .addQueryParameter("s", request.codeId == null ? "" : request.codeId)
                .addQueryParameter("pgn", packageName)
                .addQueryParameter("v", SDK_VERSION)
                .addQueryParameter("w", String.valueOf(request.imgAcceptedWidth))
                .addQueryParameter("h", String.valueOf(request.imgAcceptedHeight))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                return new Object[]{ERROR_NETWORK, response.code(), "http " + response.code()};
            JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
            int status = answer.has("status") ? answer.get("status").getAsInt() : -1;
            JsonElement list = answer.get("ads");
            if (status != 0 || list == null || !list.isJsonArray() || ((JsonArray) list).size() == 0) {
                String message = answer.has("error_msg") ? answer.get("error_msg").getAsString() : "";
                return new Object[]{ERROR_NO_AD, status, message.isEmpty() ? "no ad" : message};
            }
            for (JsonElement e : (JsonArray) list) {
                if (!e.isJsonObject()) continue;
                AdData data = AdData.from(e.getAsJsonObject());
                if (request.adType != 3) {
                    data.image = bitmap(data.imageUrl);
                    if (data.image == null) return new Object[]{ERROR_CREATIVE, 0, "no image: " + data.imageUrl};
                }
                ads.add(data);
            }
            return ads.isEmpty() ? new Object[]{ERROR_NO_AD, status, "no ad"} : null;
        } catch (IOException | RuntimeException e) {
            return new Object[]{ERROR_NETWORK, 0, String.valueOf(e)};
        }
    }

    private static Bitmap bitmap(String url) throws IOException {
        HttpUrl target = HttpUrl.parse(url);
        if (target == null) return null;
        try (Response response = client.newCall(new Request.Builder().url(target).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            byte[] bytes = response.body().bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
