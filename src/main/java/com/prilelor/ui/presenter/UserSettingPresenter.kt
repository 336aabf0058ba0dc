/*
 * Handles two settings actions. checkUpdate fills an upgrade request and passes it to UpdateUtils;
 * the request holds the app key, version code, package name, a school-based channel and the SDK
 * level. logout sends the stored token to the "userLogout" service call. When any result arrives,
 * it ends loading, closes the given dialog and reports success to the view. On success it also
 * re-registers push for the user under a logout id.
 */
package com.prilelor.ui.presenter

import android.app.Activity
import android.app.Dialog
import android.os.Build
import androidx.collection.ArrayMap
import com.prilelor.AppApplication
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.UpgradeSendBean
import com.prilelor.ui.contract.UserSettingCantract
import com.prilelor.utils.app.UpdateUtils
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import org.tormevel.base.utils.CommonUtil
import rx.Observable

class UserSettingPresenter : BasePresenterImpl<UserSettingCantract.View>(), UserSettingCantract.Presenter{

    override fun checkUpdate(activity: Activity) {
        val versionCode = CommonUtil.getVersionCode(activity.applicationContext)
        val upgradeSendBean = UpgradeSendBean()
        upgradeSendBean.appkey = AppApplication.INSTANCE.appKey()
        upgradeSendBean.versionCode = versionCode
        upgradeSendBean.packageName = activity.packageName
        // The channel starts as "school-0" and is replaced only when a current user exists, e.g.
        // schoolId 12 gives "school-12".
        upgradeSendBean.channel = "school-" + 0
        if (Constants.CURRENT_USER != null)
            upgradeSendBean.channel = "school-" + Constants.CURRENT_USER?.schoolId.toString()
        // osVersion is the numeric API level, not the release string.
        upgradeSendBean.osVersion = Build.VERSION.SDK_INT
        UpdateUtils(activity).checkUpdate(true, upgradeSendBean)
    }

    override  fun logout(builder: Dialog) {
        // Loading is ended by complete in onResult, before the dialog is dismissed.
        view.showLoading()
        addSubscription((HttpManage.callApi(
            HttpApiService::class.java,
            "userLogout",
            arrayOf<Class<*>>(String::class.java),
            arrayOf(Preferences.getInstance().token)) as Observable<HttpResult<*>>)
            .subscribe(object : HttpResultCall<HttpResult<*>>() {
                override fun onResult(t: HttpResult<*>?) {
                    view.complete()
                    builder.dismiss()
                    val userId = Preferences.getInstance().userId
                    // Success means the code "1000". A null result or any other code reports
                    // false, and no push call is made.
                    view.onLogoutResult("1000"==t?.code)
                    // After a successful logout, this user's push registration is replaced with
                    // "logout_android". That call is not added to the subscriptions, so it is not
                    // cancelled with the presenter. userId is read before the view clears the
                    // stored login data.
                    if ("1000"==t?.code){
                        val params = ArrayMap<String, Any?>()
                        params["userId"] = userId
                        params["registrationId"] = "logout_android"
                        (HttpManage.callApi(
                            HttpApiService::class.java,
                            "pushRegistration",
                            arrayOf<Class<*>>(ArrayMap::class.java),
                            arrayOf(params)) as Observable<HttpResult<*>>)
                            .subscribe()
                    }
                }
            })
        )
    }
}
