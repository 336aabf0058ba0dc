/*
 * Abstract fragment that runs the base view injection first, then track injection on itself and
 * mRootView.
 */
package org.tormevel.track.fragment;

import org.tormevel.base.fragment.BaseFragment;
import org.tormevel.track.annotation.TrackInjectManager;

public abstract class TrackFragment extends BaseFragment {

	@Override
	public void injectView() {
		super.injectView();
		TrackInjectManager.injectTrack(this, mRootView);
	}
}
