/*
 * Lets the user edit their nickname and saves it to the server. The field is prefilled from
 * CURRENT_USER, which must be set before this screen opens. The clear action only empties the
 * field, and submitting sends the field text as a "nickName" change. The server message is always
 * shown, and only a "1000" code closes the screen and saves the new name to memory and to
 * Preferences.
 */
package com.prilelor.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.Dto
import com.prilelor.dto.UserChangeProfileBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.shortToast
import com.prilelor.utils.stringValue

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick

import rx.Observable

/**
 * 修改昵称
 */
@Layout(R.layout.activity_change_nickname)
class ChangeNickNameActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.nick_title)
        setShowSubmit(R.string.save.stringValue())
        findViewById<EditText>(R.id.mInputUserNickName)!!.setText(Constants.CURRENT_USER!!.nickName)
    }

    @TrackClick(value = R.id.mDeleteLeft, location = "修改昵称", eventName = "清空")
    private fun clickDeleteNickName(v: View) {
        // Only the local field is cleared; nothing reaches the server until submit.
        findViewById<EditText>(R.id.mInputUserNickName)!!.setText("")
    }

    @TrackClick(value = R.id.mSubmit, location = "修改昵称", eventName = "修改昵称")
    private fun clickSumit(v: View) {
        val bean = UserChangeProfileBean()
        bean.userId = Preferences.instance.userId

        // modifyName names the profile field to change, and modifyValue carries the raw text,
        // which may be empty.
        bean.modifyName = "nickName"
        bean.modifyValue = findViewById<EditText>(R.id.mInputUserNickName)!!.text.toString()
        val o = requestHttp(HttpApiService::class.java, "userChangeProfile", arrayOf(UserChangeProfileBean::class.java), arrayOf(bean))
        (o as Observable<HttpResult<Dto>>).subscribe(object : HttpResultCall<HttpResult<Dto>>(applicationContext, mProgressDialog) {
            override fun onCompleted(t: HttpResult<Dto>?) {
                t?.message.shortToast()
                if ("1000" == t?.code) {
                    // finish() does not destroy the activity at once, so the input is still
                    // readable on the next line.
                    finish()
                    Constants.CURRENT_USER!!.nickName = findViewById<EditText>(R.id.mInputUserNickName).text.toString()
                    // The updated user is written back so that the stored copy matches the new
                    // nickname.
                    Preferences.instance.setPart(Constants.CURRENT_USER)
                }
            }
        })
    }


}
