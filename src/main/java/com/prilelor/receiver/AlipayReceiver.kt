/*
 * Relays a payment result broadcast to the Handler passed in at construction.
 */
package com.prilelor.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.prilelor.constants.Constants

class AlipayReceiver(var mHandlerAlipay: Handler) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Only the app's package name plus ".pay.wx" action is handled; a missing result extra
        // gives -1, sent boxed as the message obj.
        if (intent != null && context.packageName + ".pay.wx" == intent.action) {
            val payResult = intent.getIntExtra("result", -1)
            mHandlerAlipay.obtainMessage(Constants.PAY_RESULT, payResult).sendToTarget()
        }
    }
}
