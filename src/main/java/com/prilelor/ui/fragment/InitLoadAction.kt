/*
 * An Rx action that, when fired, starts the initial load of the fragment's first view, which must
 * be a PullToLoadView; the emitted Long is ignored.
 */
package com.prilelor.ui.fragment

import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import rx.functions.Action1

internal class InitLoadAction internal constructor(private val callback: ProductingCallback) :
    Action1<Long> {
    override fun call(aLong: Long?) {
        (callback.fragment.viewList[0] as PullToLoadView).initLoad()

    }

}
