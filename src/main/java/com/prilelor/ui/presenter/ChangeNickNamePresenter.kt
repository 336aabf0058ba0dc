/*
 * Changes the stored user's nickname through the "userChangeProfile" call, with "nickName" as the
 * field name. Any server message is toasted whatever the code. On code "1000" the new name goes
 * into the in-memory current user, which is then saved, and the view is notified.
 */
package com.prilelor.ui.presenter

import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.Dto
import com.prilelor.model.dto.UserChangeProfileBean
import com.prilelor.ui.contract.ChangeNickNameContract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class ChangeNickNamePresenter:BasePresenterImpl<ChangeNickNameContract.View>(), ChangeNickNameContract.Presenter{
    override fun updateNickName(nickName: String) {
        val bean = UserChangeProfileBean()
        bean.modifyValue=nickName
        bean.userId=Preferences.instance!!.userId
        bean.modifyName="nickName"
        mView.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "userChangeProfile",
                arrayOf<Class<*>>(UserChangeProfileBean::class.java), arrayOf<Any?>(bean)) as Observable<HttpResult<Dto>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<Dto>>() {
            override fun onResult(t: HttpResult<Dto>?) {
                // The toast appears for failures and successes alike; it is skipped only when the
                // result or its message is null.
                if (t?.message != null) Toast.makeText(AppApplication.INSTANCE, t.message, Toast.LENGTH_SHORT).show()
                if (t?.code == "1000") {
                    Constants.CURRENT_USER?.nickName=nickName
                    Preferences.instance!!.saveUser(Constants.CURRENT_USER)
                    mView.onNickNameChanged()
                }
                // complete runs after both branches, so the loading started before the request
                // ends once any result arrives.
                mView.complete()
            }

        }))
    }
}
