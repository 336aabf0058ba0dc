/*
 * Stand-in for com.yancy.imageselector.ImageSelector (com.yancy.imageselector:imageselector, not served by
 * any registry). Only the member the app uses: it opens the picker (ImageSelectorActivity, which must be
 * declared in the manifest), whose result Intent carries the chosen paths in the extra "select_result".
 */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    public static final int IMAGE_REQUEST_CODE = 1002;
    /** The result extra: an ArrayList<String> of the chosen image paths. */
    public static final String EXTRA_RESULT = "select_result";

    public static void open(Activity activity, ImageConfig config) {
        if (config == null) {
            return;
        }
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.getRequestCode());
    }
}
