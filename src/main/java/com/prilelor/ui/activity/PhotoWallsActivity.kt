/*
 * Shows a full-screen, manually swipeable gallery of the image URLs in the intent's "list" extra,
 * opening at the "index" extra (default 0). Each page's holder comes from ImageHolderCreator's
 * shared creator, and two circle drawables, centred horizontally, mark the current page.
 */
package com.prilelor.ui.activity

import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.bigkoo.convenientbanner.ConvenientBanner
import com.prilelor.R

class PhotoWallsActivity : AppCompatActivity() {

    var page: ConvenientBanner<String>? = null

    /**
     * A RuntimeException thrown while dispatching a touch is printed, and the event is reported as
     * consumed instead of ending the activity.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.dispatchTouchEvent(ev)
        }catch (runtime: RuntimeException){
            runtime.printStackTrace()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_walls)
        page = findViewById(R.id.fullscreen_content)
        // The cast throws if "list" is missing or is not an ArrayList.
        val urls:ArrayList<String> = intent.getSerializableExtra("list") as ArrayList<String>
        page?.setPages(ImageHolderCreator.creator, urls)
        page?.setManualPageable(true)
        page?.setcurrentitem(intent.getIntExtra("index", 0))
        page?.setPageIndicator(intArrayOf(R.drawable.shape_crile_normal, R.drawable.shape_crile_fous))?.let {
            it.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        }
    }
}
