/*
 * Builds its root view once through InjectManager and reuses it each time the fragment's view is
 * recreated, then passes saved state on to subclasses. Subclasses supply initView, called once
 * right after the root view is set, and setData, called on every onViewCreated.
 */
package org.tormevel.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.tormevel.base.annotation.InjectManager;
import org.jetbrains.annotations.NotNull;

public abstract class BaseFragment extends Fragment {
    public View mRootView;

    public void injectView() {
        mRootView = InjectManager.inject(this, getActivity());
        initView();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            injectView();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned again.
            ViewGroup p = (ViewGroup) mRootView.getParent();
            if (p != null) {
                p.removeView(mRootView);
            }
        }
        return mRootView;
    }

    public abstract void initView();

    @Override
    public void onViewCreated(@NotNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData(savedInstanceState);
    }

    public abstract void setData(Bundle savedInstanceState);
}
