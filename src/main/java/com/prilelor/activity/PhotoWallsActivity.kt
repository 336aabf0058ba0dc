/*
 * Shows a full-screen, swipeable pager of images taken from the "list" extra. The pager opens at
 * the "index" extra and has a centred dot indicator. Touch dispatch is wrapped so that a
 * RuntimeException thrown while handling a touch is printed instead of propagating.
 */
package com.prilelor.activity

import android.os.Bundle
import android.view.MotionEvent
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import com.prilelor.R
import com.prilelor.fragment.LocalImageHolderView
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn

@Layout(R.layout.activity_photo_walls)
class PhotoWallsActivity : AppActivity() {

    @ViewIn(R.id.fullscreen_content)
    var page: ConvenientBanner<String>? = null
        private set

    override fun isSlideLeft(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The "list" extra must be a serialized ArrayList of strings; each page gets its own
        // LocalImageHolderView(1).
        val sums = intent.getSerializableExtra("list") as ArrayList<String>
        page?.setPages(object : CBViewHolderCreator<Any> {
            override fun createHolder(): LocalImageHolderView {
                return LocalImageHolderView(1)
            }

        }, sums as List<String>)

        page?.a(true)
        // A missing "index" extra starts at the first page.
        page?.setcurrentitem(intent.getIntExtra("index", 0))
        page?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))
                ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)

    }


    /**
     * If dispatch throws a RuntimeException, the event is still reported as consumed, because b
     * keeps its initial true.
     */
    override fun dispatchTouchEvent(ev: MotionEvent):Boolean {
        var b = true
        try {
            b = super.dispatchTouchEvent(ev)
        } catch (e: RuntimeException) {
            ThrowableExtension.printStackTrace(e)
        }
        return b
    }
}
