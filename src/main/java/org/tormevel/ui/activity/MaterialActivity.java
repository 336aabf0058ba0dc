/*
 * Base activity that builds its layout through InjectManager, registers itself with the
 * BaseApplication while alive, and forwards start and stop to Tracker. onCreate injects and sets
 * the content view and then attaches tracking to that same view, while finish uses the view's
 * window token to hide the soft keyboard first.
 */
package org.tormevel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import org.tormevel.base.BaseApplication;
import org.tormevel.base.annotation.InjectManager;
import org.tormevel.track.Tracker;
import org.tormevel.track.annotation.TrackInjectManager;

public class MaterialActivity extends AppCompatActivity {

    public View mContentView;

    @Override
    public void finish() {
        // mContentView stays null when injection produced no view, and then hiding the keyboard is
        // skipped.
        if (mContentView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = InjectManager.inject(this, this);
        // Injection may return null, in which case no content view is set here.
        if (mContentView != null) {
            setContentView(mContentView);
        }
        ((BaseApplication) getApplication()).addActivity(this);
        // Runs after setContentView so tracking is attached to the view just shown; it may receive
        // null.
        TrackInjectManager.injectTrack(this, mContentView);
    }

    @Override
    public void onDestroy() {
        ((BaseApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker.getInstance(this).onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Tracker.getInstance(this).onStop();
    }
}
