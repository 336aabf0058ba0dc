/*
 * A text span that, when tapped, logs the click and starts an activity through an implicit intent
 * carrying a type extra and a title extra.
 */
package com.prilelor.ui.widget

import android.content.Context
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.prilelor.utils.Logcat

class IntentSpan(private val context: Context) : ClickableSpan() {

    override fun onClick(widget: View) {
        Logcat.d("IntentSpan --> onClick")
        context.startActivity(
            Intent("com.prilelor.privacy").putExtra("type", 4).putExtra("title", "隐私协议")
        )
    }
}
