/*
 * Screen for choosing the current user's sex from two radio options. onCreate checks the option
 * that matches CURRENT_USER.sex, and the submit click sends a code to the presenter. The
 * presenter's callbacks show and hide the loading indicator (showLoading, complete) and close the
 * screen once the change succeeds (onSexChanged).
 */
package com.prilelor.ui.activity

import android.os.Bundle
import android.view.View

import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ui.contract.ChangeSexContract
import com.prilelor.ui.presenter.ChangeSexPresenter
import com.prilelor.utils.getStringRes

import kotlinx.android.synthetic.main.activity_change_sex.*

import org.tormevel.base.annotation.Layout
import org.tormevel.track.annotation.TrackClick

@Layout(R.layout.activity_change_sex)
class ChangeSexActivity : BaseMvpActivity1<ChangeSexContract.View, ChangeSexPresenter>(),
    ChangeSexContract.View {
    @TrackClick(eventName = "修改性别", location = "修改性别", value = R.id.btn_sumit)
    private fun clickSumit(v: View) {
        // Sends "2" when the woman option is checked and "1" in every other case.
        presenter.updateSex(if (mSexWoman.isChecked) "2" else "1")
    }

    override fun showLoading() {
        showLoadingWithText()
    }

    override fun onSexChanged() {
        finish()
    }

    override fun complete() {
        hideLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(getStringRes(R.string.sex))
        setShowSubmit(getStringRes(R.string.sure))
        // A logged-in user is required here: a null CURRENT_USER throws on the !! operator. Only
        // sex 1 checks the man option; any other value, such as 0, checks woman.
        Constants.CURRENT_USER!!.apply {
            if (sex==1) {
                mSexMan.isChecked = true
            } else {
                mSexWoman.isChecked = true
            }
        }
    }
}
