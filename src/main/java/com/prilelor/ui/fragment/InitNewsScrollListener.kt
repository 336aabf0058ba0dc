package com.prilelor.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.prilelor.ui.adapter.InformationItemAdapter

/**
 * Image loading of InformationFragmentBackup's news list pauses while the list moves and resumes
 * once it is idle.
 */
class InitNewsScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The adapter is null until the first page is bound.
        val adapter = recyclerView.adapter as? InformationItemAdapter ?: return
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> adapter.loader?.resume()
            else -> adapter.loader?.pause()
        }
    }
}
