/*
 * Dialog button listener shared through one companion instance; any click cancels the dialog,
 * firing its cancel callbacks.
 */
package com.prilelor.ui.activity

import android.content.DialogInterface

class CancelClickListener : DialogInterface.OnClickListener {
    companion object {
        val instance = CancelClickListener()
    }
    override fun onClick(dialog : DialogInterface, which : Int) {
        dialog.cancel()
    }
}
