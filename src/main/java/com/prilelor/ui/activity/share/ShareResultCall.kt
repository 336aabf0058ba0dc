/*
 * Holds the single current share-result receiver: constructing one registers it, and the base
 * reportStatus unregisters it.
 */
package com.prilelor.ui.activity.share

open class ShareResultCall {
	init {
		call = this
	}

	open fun reportStatus(status: Int) {
		call = null
	}

	companion object {
		var call: ShareResultCall? = null
	}
}
