/*
 * Screen for editing the current user's nickname. onCreate sets the title and save label and fills
 * the input from Constants.CURRENT_USER. The submit click passes the typed text to the presenter,
 * and the presenter's onNickNameChanged callback closes the screen.
 */
package com.prilelor.ui.activity

import android.os.Bundle
import android.view.View

import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ui.contract.ChangeNickNameContract
import com.prilelor.ui.presenter.ChangeNickNamePresenter
import com.prilelor.utils.getStringRes

import kotlinx.android.synthetic.main.activity_change_nickname.*

import org.tormevel.base.annotation.Layout
import org.tormevel.track.annotation.TrackClick

@Layout(R.layout.activity_change_nickname)
class ChangeNickNameActivity : BaseMvpActivity1<ChangeNickNameContract.View, ChangeNickNamePresenter>(),
    ChangeNickNameContract.View {
    @TrackClick(eventName = "清空", location = "修改昵称", value = R.id.mClearInputView)
    private fun clickDeleteNickName(v: View) {
        mInputUserNickName?.setText("")
    }

    @TrackClick(eventName = "修改昵称", location = "修改昵称", value = R.id.btn_sumit)
    private fun clickSumit(v: View) {
        // If the input view is null, the presenter receives the text "null", because Kotlin's
        // toString on a null value returns that string.
        presenter.updateNickName(mInputUserNickName?.text.toString())
    }

    override fun onNickNameChanged() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(getStringRes(R.string.nick_title))
        setShowSubmit(getStringRes(R.string.save))
        // With no current user or no nickname, setText receives null and the field shows empty.
        mInputUserNickName?.setText(Constants.CURRENT_USER?.nickName)
    }
}
