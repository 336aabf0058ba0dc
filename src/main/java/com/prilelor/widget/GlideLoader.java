/*
 * Adapts the image selector library's ImageLoader to the app's own loader, showing the local file
 * at path with a placeholder.
 */
package com.prilelor.widget;

import android.content.Context;
import android.widget.ImageView;

import com.prilelor.R;
import com.yancy.imageselector.ImageLoader;

import java.io.File;

public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        com.prilelor.utils.ImageLoader.with(context).placeholder(R.mipmap.icon_background).load(new File(path), imageView);
    }

}
