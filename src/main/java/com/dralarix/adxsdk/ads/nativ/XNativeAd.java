/*
 * Accessors for one native ad's icons, images, size, text, HTML snippet and creative type, plus
 * registerViews to bind it to caller views.
 */
package com.dralarix.adxsdk.ads.nativ;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface XNativeAd {
    String getIconUrl();

    List<String> getIconUrls();

    String getImageUrl();

    List<String> getImageUrls();

    int getWidth();

    int getHeight();

    String getTitle();

    String getDesc();

    String getHtmlSnippet();

    int getCreativeType();

    void registerViews(ViewGroup container, List<View> views);
}
