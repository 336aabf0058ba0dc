/*
 * Activity base that gets its content view from InjectManager and keeps itself registered with
 * BaseApplication from onCreate until onDestroy. The app's Application class must extend
 * BaseApplication, or the casts throw ClassCastException.
 */
package org.tormevel.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.tormevel.base.BaseApplication;
import org.tormevel.base.annotation.InjectManager;

public class BaseActivity extends Activity {

    public View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = InjectManager.inject(this, this);
        // No content view is set when inject returns null.
        if (mContentView != null)
            setContentView(mContentView);
        ((BaseApplication) getApplication()).addActivity(this);
    }

    @Override
    public void onDestroy() {
        ((BaseApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

}
