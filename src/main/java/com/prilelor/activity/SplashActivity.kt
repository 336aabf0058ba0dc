/*
 * Shows a splash image and asks for external storage write permission if the app does not hold it
 * yet. After a two-second timer it opens either the welcome guide or the main screen, then
 * finishes. The timer subscription is kept so onDestroy can cancel it.
 */
package com.prilelor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.prilelor.R
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.app.appVersion
import com.prilelor.utils.app.screenSize
import com.prilelor.utils.data.Preferences
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers

class SplashActivity : Activity() {

    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bootLogo = View.inflate(this, R.layout.activity_splash, null)
        window.setContentView(bootLogo)

        val splash = bootLogo.findViewById<View>(org.tormevel.ui.R.id.image) as ImageView
        val size = screenSize
        // Sizes the drawable to the screen width and height, scaled by 0.4.
        ImageLoader.with(this).override(size[0], size[1]).sizeMultiplier(0.4f).load(R.drawable.sp, splash)

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1111)
        } else {
            start()
        }

    }

    /**
     * start() runs after any answer to the request, so the timer starts whether the permission was
     * granted or denied.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?,
                                                   grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        start()
    }

    override fun onDestroy() {
        // Unsubscribing stops a pending timer from opening the next screen after this one is
        // destroyed.
        subscription?.unsubscribe()
        subscription = null
        super.onDestroy()
    }

    fun start() {
        subscription = Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Action1<Long> {
                    override fun call(aLong: Long?) {
                        val preferences = Preferences.instance
                        // The flag key includes the app version, so each new version string reads
                        // as unset (false). The guide then shows until that key is stored as true.
                        if (!preferences.getBoolean(Preferences.PREFERENCES_KEY_OPEN + applicationContext.appVersion, false)) {
                            startActivity(Intent(applicationContext, WelcomeGuideActivity::class.java))
                            finish()
                        } else {
                            // Retargets the launching intent instead of building a new one, so any
                            // extras it carried reach Main2Activity.
                            val intent = intent
                            intent.setClass(applicationContext, Main2Activity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                })

    }
}
