/*
 * Shared click listener that cancels whichever dialog triggered it, ignoring a null dialog.
 */
package com.prilelor.ui.activity

import android.content.DialogInterface

object CancelDialogListener :DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }
}
