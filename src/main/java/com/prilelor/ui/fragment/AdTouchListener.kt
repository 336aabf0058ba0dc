/*
 * Captures where the user touches the ad bar and saves the coordinates as integer strings in the
 * fragment's track params map. ACTION_DOWN fills the down keys and ACTION_UP fills the up keys,
 * and a later click handler reads them back as ad URL macros.
 */
package com.prilelor.ui.fragment

import android.view.MotionEvent
import android.view.View

class AdTouchListener(val listener: AdsConfigAdListener) : View.OnTouchListener {
    // Records touch coordinates relative to the view for the ad click macros
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event!!.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                IndexFragment.getTrackParams(listener.callback.fragment)["__DOWN_X__"] = "${event!!.x.toInt()}"
                IndexFragment.getTrackParams(listener.callback.fragment)["__DOWN_Y__"] = "${event!!.y.toInt()}"
            }
            MotionEvent.ACTION_UP -> {
                IndexFragment.getTrackParams(listener.callback.fragment)["__UP_X__"] = "${event!!.x.toInt()}"
                IndexFragment.getTrackParams(listener.callback.fragment)["__UP_Y__"] = "${event!!.y.toInt()}"
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after ACTION_UP.
        return false
    }

}
