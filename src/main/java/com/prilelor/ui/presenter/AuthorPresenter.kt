/*
 * Manages the stored user's school. getUserSchool reads it through the "product$school" call, and
 * updateSchool submits a change through the shared "userChangeProfile" call. A successful update
 * writes the new school id into the in-memory current user, saves that user through Preferences,
 * and then tells the view. Later reads of the current user therefore see the change.
 */
package com.prilelor.ui.presenter

import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.Dto
import com.prilelor.model.dto.SchoolUser
import com.prilelor.model.dto.UserChangeProfileBean
import com.prilelor.ui.contract.AuthorCantract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class AuthorPresenter:BasePresenterImpl<AuthorCantract.View>(), AuthorCantract.Presenter{
    override fun updateSchool(schoolId: String) {
        // A profile change is described as a field name plus its new value. Here the field is
        // "schoolId" and the value is the caller's string, unparsed.
        val bean = UserChangeProfileBean()
        bean.userId=Preferences.instance!!.userId
        bean.modifyName="schoolId"
        bean.modifyValue=schoolId
        mView.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "userChangeProfile",
                arrayOf<Class<*>>(UserChangeProfileBean::class.java), arrayOf<Any?>(bean)) as Observable<HttpResult<Dto>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<Dto>>() {
            override fun onResult(t: HttpResult<Dto>?) {
                if (t?.code == "1000") {
                    Toast.makeText(AppApplication.INSTANCE, R.string.author_success, Toast.LENGTH_SHORT).show()
                    // Integer.valueOf parses the id, so "42" becomes 42. A non-numeric id throws
                    // here, and CURRENT_USER must be non-null.
                    Constants.CURRENT_USER!!.schoolId = Integer.valueOf(schoolId)
                    // Saving after the assignment stores the user with the new school id.
                    Preferences.instance!!.saveUser(Constants.CURRENT_USER)
                    mView.onAuthorSubmitted()
                } else {
                    Toast.makeText(AppApplication.INSTANCE, R.string.author_falure, Toast.LENGTH_SHORT).show()
                }
                mView.complete()
            }

        }))
    }

    override fun getUserSchool() {
        val apiService = HttpManage.request(HttpApiService::class.java, "product\$school",
                arrayOf<Class<*>>(String::class.java),
                arrayOf<Any?>(Preferences.instance!!.userId)) as Observable<HttpResult<SchoolUser>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<SchoolUser>>() {
            override fun onResult(t: HttpResult<SchoolUser>?) {
                if (t?.code == "1000") {
                    mView.setView(t.data)
                    mView.complete()
                }
            }

        }))
    }

}
