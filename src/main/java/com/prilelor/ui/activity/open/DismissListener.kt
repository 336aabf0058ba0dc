/*
 * Click listener that only dismisses the dialog it belongs to.
 */
package com.prilelor.ui.activity.open

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface, p1: Int) {
       p0.dismiss()
    }
}
