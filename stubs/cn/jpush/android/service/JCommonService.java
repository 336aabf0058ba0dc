/*
 * Stand-in for cn.jpush.android.service.JCommonService of the JPush SDK (JCore), which no registry serves: the
 * service an app subclasses (com.prilelor.service.MyJCommonService) and declares so that the push SDK can keep
 * its connection in the app's process. No push service runs here, so nothing binds it: it binds to nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
