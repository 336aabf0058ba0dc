package com.prilelor.ui.widget

import android.view.View
import org.tormevel.ui.widget.adapter.HolderAdapter
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView

/**
 * The paging callback of the news lists (InitNewsPullCallback). Unlike PullCallbackImpl, whose bind
 * methods take the rows of one page, the caller here keeps the whole list itself (cleared on a
 * refresh, each page appended, ad rows mixed in) and hands all of it to the bind methods
 * (setupAdapter, createAdapter, ...): for a following page the list shown is replaced by it, else a
 * new adapter is built with it. A following page that adds no rows to those shown ends the paging
 * until the next refresh.
 */
open class PullCallbackImpl2(pullView: PullToLoadView) : PullCallbackImpl(pullView) {

    /**
     * Readies the list for the page about to be asked for (main thread): a refresh brings the list
     * back to its top.
     */
    fun prepareNewsList(callback: PullCallbackImpl2) {
        if (callback.page == 1) {
            callback.pullToLoadView.recyclerView.scrollToPosition(0)
        }
    }

    override fun <T, A : HolderAdapter<T>> bindData(page: Int, list: List<T>?, adapterClass: Class<A>, more: Boolean, header: View?): A {
        val rows: List<T> = list ?: ArrayList()
        val current = pullToLoadView.recyclerView.adapter
        if (more && adapterClass.isInstance(current)) {
            val adapter = adapterClass.cast(current)!!
            if (rows.size <= adapter.data.size) {
                loadedAll = true
            }
            // The adapter holds its own copy of the rows, so the caller's list is not touched.
            adapter.setListData(rows)
            pendingMore = false
            return adapter
        }
        return super.bindData(page, rows, adapterClass, false, header)
    }
}
