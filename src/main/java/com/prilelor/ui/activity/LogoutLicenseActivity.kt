/*
 * Read-only screen that shows the deregistration license from a bundled HTML asset, with a back
 * icon that finishes it. It registers itself with ActivityUtils after setup, as the other
 * deregistration screens do.
 */
package com.prilelor.ui.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.jaeger.library.StatusBarUtil
import com.prilelor.R
import com.prilelor.utils.ActivityUtils

class LogoutLicenseActivity : Activity() {

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_license)

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0)

        findViewById<ImageView>(R.id.logout_license_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.logout_license_webview).loadUrl("file:android_asset/logout_license.html")

        ActivityUtils.addActivity(this)
    }
}
