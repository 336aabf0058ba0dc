/*
 * Shared dialog listener that only dismisses the dialog; a null dialog is ignored, so nothing else
 * happens.
 */
package com.prilelor.ui.activity

import android.content.DialogInterface

class LogoutDismissListener : DialogInterface.OnClickListener {
    companion object {
        val instance = LogoutDismissListener()
    }

    override fun onClick(dialog : DialogInterface?, which : Int) {
        dialog?.dismiss()
    }
}
