/*
 * Changes the stored user's sex field through the "userChangeProfile" call. The view shows loading
 * and any server message is toasted. On code "1000" the value is written into the current user,
 * saved through Preferences, and reported to the view before complete runs.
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
import com.prilelor.ui.contract.ChangeSexContract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class ChangeSexPresenter:BasePresenterImpl<ChangeSexContract.View>(), ChangeSexContract.Presenter{
    override fun updateSex(sex: String) {
        val bean = UserChangeProfileBean()
        bean.modifyValue=sex
        bean.userId=Preferences.instance!!.userId
        bean.modifyName="sex"
        mView.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "userChangeProfile",
                arrayOf<Class<*>>(UserChangeProfileBean::class.java), arrayOf<Any?>(bean)) as Observable<HttpResult<Dto>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<Dto>>() {
            override fun onResult(t: HttpResult<Dto>?) {
                if (t?.message != null) Toast.makeText(AppApplication.INSTANCE, t.message, Toast.LENGTH_SHORT).show()

                if (t?.code == "1000") {
                    // The value is parsed with toInt, so "1" is stored as 1. A non-numeric string
                    // throws here, and CURRENT_USER must be non-null.
                    Constants.CURRENT_USER!!.sex = sex.toInt()
                    Preferences.instance!!.saveUser(Constants.CURRENT_USER)
                    mView.onSexChanged()
                }
                // Reached on every result, so loading ends whether or not the change succeeded.
                mView.complete()
            }
        }))
    }
}
