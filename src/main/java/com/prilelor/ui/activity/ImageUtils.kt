/*
 * Builds an image-selector configuration in the app's dark primary and white theme colours, with
 * multi-select capped at maxSize and the given paths preselected, and then opens the selector from
 * the activity with request code 1.
 */
package com.prilelor.ui.activity

import android.app.Activity
import com.prilelor.R
import com.prilelor.ui.widget.GlideLoader
import com.prilelor.utils.color
import com.yancy.imageselector.ImageConfig
import com.yancy.imageselector.ImageSelector

fun openImageSelector(activity: Activity, launch: Boolean, showCamera: Boolean, maxSize: Int, paths: List<String>) {
    val builder = ImageConfig.Builder(GlideLoader())
            .steepToolBarColor(color(R.color.colorPrimaryDark))
            .titleBgColor(color(R.color.colorPrimaryDark))
            .titleSubmitTextColor(color(R.color.white))
            .titleTextColor(color(R.color.white))
            .mutiSelect()
            .mutiSelectMaxSize(maxSize)
            .pathList(ArrayList(paths))
            .filePath("/ImageSelector/Pictures")
            .requestCode(1)
    if(showCamera) builder.showCamera()
    // When launch is false, the configuration is assembled but never built or opened.
    if (!launch) return
    ImageSelector.open(activity, builder.build())
}
