/*
 * Final deregistration screen. On creation it wipes stored login data and the current user, then
 * opens LoginActivity with the logout extra after a three-second countdown. If the screen is
 * destroyed first, the timer is cancelled.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jaeger.library.StatusBarUtil
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.utils.ActivityUtils
import com.prilelor.utils.data.Preferences

class LogoutSuccessActivity : AppCompatActivity() {

    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_success)

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0)
        ActivityUtils.addActivity(this)

        findViewById<ImageView>(R.id.logout_applied_back).setOnClickListener { finish() }
        Preferences.instance.clearLoginData()
        Constants.CURRENT_USER = null
        // The timer runs 3 * 1000 ms with 1000 ms ticks. Only onFinish does any work, about 3000
        // ms after start.
        countDownTimer = (object : CountDownTimer(3 * 1000, 1000) {
            override fun onTick(l: Long) {

            }

            override fun onFinish() {
                startActivity(Intent(this@LogoutSuccessActivity, LoginActivity::class.java).putExtra("logout", true))
            }

        }).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a screen that was left early, for example through the back icon,
        // from still opening LoginActivity.
        countDownTimer?.run {
            cancel()
            countDownTimer = null
        }
    }

}
