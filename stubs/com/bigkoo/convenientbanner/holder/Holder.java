/*
 * Stand-in for com.bigkoo.convenientbanner.holder.Holder (com.bigkoo:convenientbanner, not served by any
 * registry). Only the members the app uses.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Builds and fills the view of one banner page. */
public interface Holder<T> {
    /** Makes the page's view; called once per holder. */
    View createView(Context context);

    /** Shows {@code data}, the item at {@code position} of the banner's list, in the view. */
    void UpdateUI(Context context, int position, T data);
}
