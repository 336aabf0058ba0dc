/*
 * Activity base that runs the parent onCreate and then installs tracked event listeners for this
 * activity's annotated methods on views in mContentView.
 */
package org.tormevel.track.activity;

import android.os.Bundle;

import org.tormevel.base.activity.BaseActivity;
import org.tormevel.track.annotation.TrackInjectManager;

public class TrackActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackInjectManager.injectTrack(this,mContentView);
    }
}
