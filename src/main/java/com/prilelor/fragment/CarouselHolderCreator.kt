/*
 * Supplies the carousel's page holders: each createHolder call builds a new LocalImageHolderView
 * with argument 0, and the companion keeps one shared creator instance for banners to reuse.
 */
package com.prilelor.fragment

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.prilelor.ui.fragment.LocalImageHolderView

class CarouselHolderCreator<Holder> : CBViewHolderCreator<Any> {
    override fun createHolder(): Any {
        return createView()
    }

    fun createView(): LocalImageHolderView {
        return LocalImageHolderView(0)
    }

    companion object {
        val instance = CarouselHolderCreator<Any>()
    }
}
