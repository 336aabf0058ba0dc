/*
 * Gives the banner a new LocalImageHolderView of view type 0 for each holder it requests.
 */
package com.prilelor.fragment

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator

object LocalImageHolderCreator : CBViewHolderCreator<Any> {
    override fun createHolder(): Any =createImageView()

    fun createImageView(): LocalImageHolderView {
        return LocalImageHolderView(0)
    }
}
