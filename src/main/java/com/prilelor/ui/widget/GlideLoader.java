/*
 * Adapts the image selector library's ImageLoader to the app's own loader. It shows a local file
 * in an ImageView with a fallback drawable on error, and exceptions thrown while starting the load
 * are only printed.
 */
package com.prilelor.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.prilelor.R;
import com.yancy.imageselector.ImageLoader;

import java.io.File;

public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        try {
            com.prilelor.utils.ImageLoader.Companion.with(context).error(R.drawable.icon_background).loadFile(new File(path), imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
