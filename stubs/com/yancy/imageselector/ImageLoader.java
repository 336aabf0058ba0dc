/*
 * Stand-in for com.yancy.imageselector.ImageLoader (com.yancy.imageselector:imageselector, not served by
 * any registry). Only the member the app uses.
 */
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Loads the image file at {@code path} into a cell of the picker. Passed to the picker in an Intent. */
public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
