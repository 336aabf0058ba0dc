/*
 * Stand-in for cn.jpush.android.service.JPushMessageReceiver of the JPush SDK, which no registry serves: the
 * receiver an app subclasses (com.prilelor.receiver.MyJPushMessageReceiver) to get the push SDK's events. The
 * app's subclass overrides none of them and no push service runs here, so a broadcast it gets does nothing.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
