/*
 * Shared dialog button listener that dismisses the dialog, ignoring a null one; dismissing does
 * not fire cancel callbacks.
 */
package com.prilelor.ui.activity

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    companion object {
        val instance = DismissClickListener()
    }

    override fun onClick(dialog : DialogInterface?, which : Int) {
        dialog?.dismiss()
    }
}
