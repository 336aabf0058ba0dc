/*
 * Stateless dialog button handler, used as one shared instance, that cancels whichever dialog it
 * is attached to.
 */
package com.prilelor.ui.activity

import android.content.DialogInterface

class CancelStatusListener : DialogInterface.OnClickListener {
    companion object {
        val instance = CancelStatusListener()
    }

    override fun onClick(dialog : DialogInterface, which : Int) {
        dialog.cancel()
    }
}
