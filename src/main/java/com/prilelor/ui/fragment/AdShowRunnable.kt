/*
 * Shows the fragment's banner when run, unless the user has already closed it.
 */
package com.prilelor.ui.fragment

class AdShowRunnable(private val callback: AdsConfigCallback) : Runnable {

    override fun run() {
        if (!callback.parent.fragment.userClosed) {
            callback.parent.fragment.showBanner()
        }
    }

}
