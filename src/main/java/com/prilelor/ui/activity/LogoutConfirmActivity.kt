/*
 * First step of account deregistration. The screen shows terms from an app asset in a WebView and
 * links to LogoutLicenseActivity for the full license. It moves on to LogoutVerifyActivity only
 * when the confirmation checkbox is ticked; otherwise it shows a tip dialog. Tapping the
 * confirmation text toggles the same checkbox.
 */
package com.prilelor.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.checkbox.MaterialCheckBox
import com.jaeger.library.StatusBarUtil
import com.prilelor.R
import com.prilelor.utils.ActivityUtils
import com.prilelor.utils.getColorById

class LogoutConfirmActivity : Activity() {

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_confirm)

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0)
        // This registers the screen with ActivityUtils, the helper that LoginActivity calls
        // through finishOthers after logout.
        ActivityUtils.addActivity(this)

        findViewById<ImageView>(R.id.logout_confirm_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.logout_confirm_text2).setOnClickListener {
            startActivity(Intent(this@LogoutConfirmActivity, LogoutLicenseActivity::class.java))
        }
        findViewById<WebView>(R.id.logout_confirm_webview).loadUrl("file:android_asset/logout_confirm.html")

        val materialCheckBox = findViewById<MaterialCheckBox>(R.id.logout_confirm_checkbox)
        findViewById<TextView>(R.id.logout_confirm_text).apply {
            val string = resources.getString(R.string.logout_confirm_tv5)
            val spannableString = SpannableStringBuilder().append(string)
            // The colour runs from character 7 to the end of the string, so the resource must be
            // at least 7 characters long or setSpan throws.
            spannableString.setSpan(ForegroundColorSpan(getColorById(R.color.colorPrimary)), 7, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = spannableString
            // The whole text acts as the checkbox's label.
            setOnClickListener(CheckToggleListener(materialCheckBox))
        }

        findViewById<TextView>(R.id.logout_confirm_next).setOnClickListener {
            // The checkbox state is read at click time, so a tap on the text just before Next
            // counts.
            if (materialCheckBox.isChecked) {
                startActivity(Intent(this@LogoutConfirmActivity, LogoutVerifyActivity::class.java))
            } else {
                AlertDialog.Builder(this@LogoutConfirmActivity)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.tip_title)
                        .setMessage(R.string.logout_tips)
                        .setCancelable(false)
                        .setPositiveButton(resources.getString(R.string.sure), LogoutDismissListener.instance)
                        .create().show()
            }
        }
    }

}
