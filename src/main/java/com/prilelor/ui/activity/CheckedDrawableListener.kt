/*
 * Checked-change listener, shared through one companion instance, that logs each change and swaps
 * the button drawable between the selected and unselected images, so the look always follows the
 * state.
 */
package com.prilelor.ui.activity

import android.widget.CompoundButton
import com.prilelor.R
import com.prilelor.utils.Logcat

class CheckedDrawableListener : CompoundButton.OnCheckedChangeListener {
    companion object {
        val instance = CheckedDrawableListener()
    }
    override fun onCheckedChanged(buttonView : CompoundButton, isChecked : Boolean) {
        Logcat.d("LoginActivity --> isChecked = $isChecked")
        if (isChecked) {
            buttonView.setButtonDrawable(R.drawable.mode_item_selected)
        } else {
            buttonView.setButtonDrawable(R.drawable.mode_item_unselected)
        }
    }
}
