/*
 * Lets the current user choose between two radio buttons for the sex field and sends that choice
 * to the server. onCreate preselects mSexMan when CURRENT_USER.sex is 1 and mSexWoman otherwise.
 * The submit click builds a UserChangeProfileBean and calls userChangeProfile through requestHttp.
 * Only a response with code "1000" updates the cached user, saves it through Preferences and
 * closes the screen.
 */
package com.prilelor.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.Dto
import com.prilelor.dto.UserChangeProfileBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.resString
import com.prilelor.utils.toast
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import rx.Observable

@Layout(R.layout.activity_change_sex)
class ChangeSexActivity : AppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.sex)
        setShowSubmit(R.string.sure.resString())
        // Any sex value other than 1, such as 0 or 2, selects the woman button. CURRENT_USER must
        // be non-null here, or the !! throws.
        if (Constants.CURRENT_USER!!.sex == 1) {
            (findViewById(R.id.mSexMan) as RadioButton).isChecked = true
        } else {
            (findViewById(R.id.mSexWoman) as RadioButton).isChecked = true
        }
    }


    @TrackClick(location = "修改性别", eventName = "修改性别", value = R.id.mSubmit)
    private fun clickSumit(view: View) {
        val bean = UserChangeProfileBean()
        bean.userId = Preferences.getInstance().userId
        bean.modifyName = "sex"
        // The radio state becomes the sent value: woman checked gives "2" and anything else gives
        // "1", which matches the 1 check in onCreate.
        bean.modifyValue = if ((findViewById(R.id.mSexWoman) as RadioButton).isChecked) "2" else "1"
        (requestHttp(HttpApiService::class.java, "userChangeProfile",
                arrayOf(UserChangeProfileBean::class.java), bean) as Observable<HttpResult<Dto>>)
                .subscribe(object : HttpResultCall<HttpResult<Dto>>(applicationContext, mProgressDialog) {
                    override fun onCompleted(t: HttpResult<Dto>?) {
                        // The server message is shown as a toast for every response, whether or
                        // not it succeeded.
                        t?.message.toast()
                        if ("1000" == t?.code) {
                            // The radio is read again when the reply arrives, so the cached sex is
                            // whatever is checked at that moment.
                            Constants.CURRENT_USER!!.sex = if ((findViewById(R.id.mSexWoman) as RadioButton).isChecked) 2 else 1
                            Preferences.getInstance().saveUser(Constants.CURRENT_USER)
                            finish()
                        }
                    }
                })
    }

}
