/*
 * Contract for one loaded native ad whose title, description, icon, images, size and creative type
 * the host app reads to build its own layout.
 */
package com.dralarix.fusionsdk.ads.nativ;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface NativeAd {
    int getWidth();

    int getHeight();

    String getImageUrl();

    String getDesc();

    String getTitle();

    String getIconUrl();

    int getCreativeType();

    String getHtmlSnippet();

    List<String> getImageUrls();

    void registerView(ViewGroup viewGroup, View clickView);

    void destroy();
}
