/*
 * Dialog callback that only dismisses the dialog it is given.
 */
package com.prilelor.ui.fragment

import com.afollestad.materialdialogs.MaterialDialog

val DismissDialogAction: (MaterialDialog) -> Unit = { dialog ->
    dialog.dismiss()
}
