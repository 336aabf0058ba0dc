/*
 * Records where the banner is pressed and released into the activity's track params, so a later
 * click report can include those points.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

//广告位按下和松开事件坐标监听器
class BannerTouchPositionListener(
    private val resultCallback: AdResultCallback
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Down and up points are stored as the view-relative event coordinates, e.g. x 350 stores
        // "350".
        when (event!!.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                resultCallback.loadAd.activity.getTrackParams()["__DOWN_X__"] =
                    event.x.toInt().toString()
                resultCallback.loadAd.activity.getTrackParams()["__DOWN_Y__"] =
                    event.y.toInt().toString()
            }
            MotionEvent.ACTION_UP -> {
                resultCallback.loadAd.activity.getTrackParams()["__UP_X__"] =
                    event.x.toInt().toString()
                resultCallback.loadAd.activity.getTrackParams()["__UP_Y__"] =
                    event.y.toInt().toString()
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it and runs its
        // click listener after the up point is stored.
        return false
    }
}
