/*
 * Part of the stand-in for the fusion ad SDK's internals (not in the tree, not served by any registry): one ad
 * of the ad server's answer (title, text, image, icon, landing page, impression and click beacons) and what
 * every ad type does with it: show its image, report the impression once, and on a click report the click
 * and open the landing page in the SDK's LandingPageActivity (extra "landUrl").
 */
package com.dralarix.fusionsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

final class AdData {
    static final String LANDING_PAGE = "com.dralarix.adxsdk.activity.LandingPageActivity";

    String title;
    String desc;
    String imageUrl;
    String iconUrl;
    String landUrl;
    int creativeType;
    final List<String> impressionUrls = new ArrayList<>();
    final List<String> clickUrls = new ArrayList<>();
    /** The image, fetched with the answer for the types the SDK draws itself; null for native ads. */
    Bitmap image;
    private boolean shown;

    static AdData from(JsonObject ad) {
        AdData data = new AdData();
        data.title = string(ad, "title");
        data.desc = string(ad, "desc");
        data.imageUrl = string(ad, "image");
        data.iconUrl = string(ad, "icon");
        data.landUrl = string(ad, "lp");
        data.creativeType = ad.has("type") && ad.get("type").isJsonPrimitive() ? ad.get("type").getAsInt() : 0;
        urls(ad, "pm", data.impressionUrls);
        urls(ad, "cm", data.clickUrls);
        return data;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static void urls(JsonObject o, String key, List<String> into) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) return;
        for (JsonElement url : (JsonArray) e) if (url.isJsonPrimitive()) into.add(url.getAsString());
    }

    ImageView newImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(image);
        view.setContentDescription(title);
        return view;
    }

    /** Runs onShow and reports the impression the first time the view is attached to a window. */
    void whenShown(View view, final Runnable onShow) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                reportShow();
                onShow.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    void reportShow() {
        if (shown) return;
        shown = true;
        report(impressionUrls);
    }

    void click(Activity activity) {
        report(clickUrls);
        if (TextUtils.isEmpty(landUrl)) return;
        try {
            activity.startActivity(new Intent().setClassName(activity, LANDING_PAGE).putExtra("landUrl", landUrl));
        } catch (ActivityNotFoundException e) {
            // the landing page is not declared: the click is only reported
        }
    }

    private static void report(List<String> urls) {
        for (String url : urls) {
            HttpUrl target = HttpUrl.parse(url.replace("__TS__", String.valueOf(System.currentTimeMillis())));
            if (target == null) continue;
            AdLoader.client.newCall(new Request.Builder().url(target).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }
}
