/*
 * A broadcast receiver whose onReceive takes any delivered intent and does nothing with it.
 */
package com.prilelor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
