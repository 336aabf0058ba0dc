/*
 * Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener (com.bigkoo:convenientbanner, not
 * served by any registry). Only the member the app uses.
 */
package com.bigkoo.convenientbanner.listener;

/** A tap on a banner page; {@code position} is the index in the banner's list. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
