package com.prilelor.utils

import android.content.Context

object LocationUtils {

    /**
     * The location source of the older screens (com.prilelor.activity), named after the Baidu
     * location SDK that the app no longer carries: the fix that LocationUtil holds. start() answers
     * at once with that fix, successful only when LocationUtil is ready.
     */
    class BaiDuLocation {
        val lontitude: Double
            get() = LocationUtil.getLongitude()

        val latitude: Double
            get() = LocationUtil.getLatitude()

        val locateSuccess: Boolean
            get() = LocationUtil.isReady()

        fun start(context: Context, call: BaiduLocationCall) {
            call.callResult(LocationUtil.isReady(), LocationUtil.getLatitude(), LocationUtil.getLongitude(), 0.0)
        }

        interface BaiduLocationCall {
            fun callResult(success: Boolean?, latitude: Double, longitude: Double, radius: Double)
        }

        companion object {
            @JvmStatic
            val location = BaiDuLocation()
        }
    }
}
