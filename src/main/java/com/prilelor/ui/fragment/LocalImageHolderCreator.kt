/*
 * Gives the banner a fresh LocalImageHolderView, built with 0, per holder request.
 */
package com.prilelor.ui.fragment

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator

object LocalImageHolderCreator: CBViewHolderCreator<Any?> {
    override fun createHolder(): LocalImageHolderView {
        return LocalImageHolderView(0)
    }
}
