/*
 * Gives the banner a holder factory: each createHolder call returns a new LocalImageHolderView(1),
 * through one shared instance.
 */
package com.prilelor.ui.activity

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.prilelor.ui.view.LocalImageHolderView

class ImageHolderCreator : CBViewHolderCreator<Any> {
    override fun createHolder(): Any {
        return LocalImageHolderView(1)
    }
    companion object {

        val creator = ImageHolderCreator()
    }
}
