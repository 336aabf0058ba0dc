/*
 * Turns the first ad's image into the index fragment's header background and restyles the header
 * around it: a 290 dp bar, white text and icons, and moved pay and weather views. The image is
 * fetched synchronously on the calling thread first. Only after a successful load do all view
 * changes run on the main thread, which also records the screen width and bar height into the same
 * track params used for reporting.
 */
package com.prilelor.ui.fragment

import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.SspAdDto
import com.prilelor.utils.dp2px
import com.prilelor.utils.getDimensionPixelSizeById
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdLayoutStyler(
    private val listener: AdsConfigAdListener,
    private val adDto: SspAdDto
) {

    /**
     * Captured at construction, so the styler stays bound to whichever fragment the listener's
     * callback chain held then.
     */
    private val fragment: IndexFragment = listener.callback.parent.fragment

    fun style() {
        // Loads the ad image on the calling thread, then restyles the header on the main thread
        val context = fragment.context ?: return
        // Glide's submit().get() blocks until the image arrives; any exception, including a failed
        // load, becomes null and leaves the layout untouched.
        val bitmap = try {
            Glide.with(context)
                .asBitmap()
                .load(adDto.ads[0].image).submit().get()
        } catch (e: Exception) {
            null
        }

        if (bitmap != null) {
            GlobalScope.launch(Dispatchers.Main) {
                // A fragment with no activity is detached, so the coroutine stops before touching
                // any view.
                val activity = fragment.activity ?: return@launch
                StatusBarUtil.setDarkMode(fragment.activity)
                val lp = fragment.getAblBar()?.layoutParams
                lp?.height = dp2px(290f)

                // Width comes from the whole screen, while height is the bar's new 290 dp height,
                // so tracked macros describe the enlarged header.
                fragment.getTrackParams().put(
                    "__WIDTH__",
                    AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels.toString()
                )
                fragment.getTrackParams().put("__HEIGHT__", lp?.height.toString())
                val lp2 = fragment.nsv_main.layoutParams as ConstraintLayout.LayoutParams
                // Uses the same 290 dp as the bar so the scrolling content starts where the
                // enlarged header ends.
                lp2.topMargin = dp2px(290f)
                fragment.getAblBar()?.background =
                    BitmapDrawable(fragment.context?.resources, bitmap)
                val toolbarLP = fragment.getToolbar()?.layoutParams as ConstraintLayout.LayoutParams
                val payLP = fragment.getPayView()?.layoutParams as ConstraintLayout.LayoutParams
                // For example, with a 168 px toolbar, a 72 px status bar and dp2px(100f) of 300,
                // the pay view's top margin becomes 540 px.
                payLP.topMargin = toolbarLP.height + fragment.statusBarHeight + dp2px(100f)

                val weatherViewLP =
                    fragment.getWeatherView()?.layoutParams as ConstraintLayout.LayoutParams
                // Puts the weather view 40 px above the pay view's bottom edge; with a 540 margin
                // and 200 px height that is 700.
                weatherViewLP.topMargin =
                    payLP.topMargin + payLP.height - 40

                weatherViewLP.rightMargin = payLP.rightMargin
                val douIcon = ContextCompat.getDrawable(
                    activity,
                    R.drawable.location_white
                )
                // The location icon and white text keep the label readable on the dark ad
                // background.
                fragment.getCancelText()?.setCompoundDrawablesWithIntrinsicBounds(douIcon, null, null, null)
                fragment.getCancelText()?.compoundDrawablePadding = getDimensionPixelSizeById(R.dimen.px_3)
                fragment.getCancelText()?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.white
                    )
                )
                fragment.getCancelText()?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                fragment.getCommentImg()?.setImageResource(R.drawable.icon_alert_white)
                fragment.getClTop()?.background =
                    fragment.context?.getDrawable(R.drawable.shape_home_ad)
                fragment.getClBottom()?.background =
                    fragment.context?.getDrawable(R.color.index_bg)

            }
        }
    }

}
