/*
 * Click handler that flips the given checkbox's checked state, so tapping a separate view toggles
 * it.
 */
package com.prilelor.ui.activity

import android.view.View
import com.google.android.material.checkbox.MaterialCheckBox

class CheckToggleListener(private val materialCheckBox : MaterialCheckBox) : View.OnClickListener {
    override fun onClick(v : View) {
        materialCheckBox.isChecked = !materialCheckBox.isChecked
    }
}
