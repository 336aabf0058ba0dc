/*
 * Callback that closes whichever MaterialDialog is passed to it, nothing more.
 */
package com.prilelor.ui.fragment

import com.afollestad.materialdialogs.MaterialDialog

val DismissDialogHandler: (MaterialDialog) -> Unit = { dialog ->
    dialog.dismiss()
}
