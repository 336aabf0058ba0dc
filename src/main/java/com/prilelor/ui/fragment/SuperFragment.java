package com.prilelor.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import org.tormevel.track.fragment.TrackFragment;

/**
 * Base of the tab fragments of Main2Activity (IndexFragment, InformationFragment). The root view
 * comes from the class's @Layout, with @ViewIn and @TrackClick bound by TrackFragment; initView()
 * runs once when the root is built and setData() after every view creation.
 */
public abstract class SuperFragment extends TrackFragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach; helper classes of the tabs read
     * it from outside (Kotlin also reads it as getMActivity()).
     */
    public FragmentActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public FragmentActivity getMActivity() {
        return mActivity;
    }

    /**
     * Drops whatever views a subclass keeps cached beside its root view; nothing by default.
     */
    public void clearViewCache() {
    }
}
