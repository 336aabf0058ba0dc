/*
 * Singleton click listener that only dismisses the dialog, whichever button was pressed.
 */
package com.prilelor.ui.activity

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
