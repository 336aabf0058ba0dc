/*
 * Logs each activity lifecycle event through Logcat as the event name plus the activity's
 * localClassName. Registered with an Application, it receives the seven callbacks it overrides and
 * keeps no state between them.
 */
package com.prilelor.ui.callback

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.prilelor.utils.Logcat

class TestActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    val TAG = "ActivityLifecycle"

    /**
     * savedInstanceState is null on a first creation; it is not logged either way.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logcat.log("onActivityCreated --> activity = " + activity.localClassName)
    }

    override fun onActivityStarted(activity: Activity) {
        Logcat.log("onActivityStarted --> activity = " + activity.localClassName)
    }

    override fun onActivityResumed(activity: Activity) {
        Logcat.log("onActivityResumed --> activity = " + activity.localClassName)
    }

    override fun onActivityPaused(activity: Activity) {
        Logcat.log("onActivityPaused --> activity = " + activity.localClassName)
    }


    override fun onActivityStopped(activity: Activity) {
        Logcat.log("onActivityStopped --> activity = " + activity.localClassName)
    }

    /**
     * outState is only read about in the log, not written to, so the saved state stays as the
     * activity left it.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logcat.log("onActivitySaveInstanceState --> activity = " + activity.localClassName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logcat.log("onActivityDestroyed --> activity = " + activity.localClassName)
    }
}
