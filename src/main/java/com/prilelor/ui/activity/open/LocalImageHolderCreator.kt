/*
 * Gives the banner a new LocalImageHolderView, built with argument 0, whenever it needs a page
 * holder.
 */
package com.prilelor.ui.activity.open

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.prilelor.ui.view.LocalImageHolderView

object LocalImageHolderCreator: CBViewHolderCreator<Any> {
    override fun createHolder(): Any {
        return LocalImageHolderView(0)
    }
}
