/*
 * Click listener that ignores every click, including one with a null view.
 */
package com.prilelor.ui.fragment

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
