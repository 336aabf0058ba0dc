/*
 * When the hide button is clicked, hides the given ad layout and tells the activity the container
 * is no longer shown.
 */
package com.prilelor.ui.activity

import android.view.View
import android.widget.RelativeLayout

//屏蔽广告按钮监听器
class HideBannerClickListener(
    private val layout: RelativeLayout,
    private val activity: Main2Activity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        layout.visibility = View.GONE
        activity.setShowContainer(false)
    }
}
