package com.prilelor.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.prilelor.ui.adapter.InformationItemAdapter2

/**
 * Image loading of the Discover news list pauses while the list moves and resumes once it is idle.
 */
class NewsScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The adapter is null until the first page is bound.
        val adapter = recyclerView.adapter as? InformationItemAdapter2 ?: return
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> adapter.loader?.resume()
            else -> adapter.loader?.pause()
        }
    }
}
