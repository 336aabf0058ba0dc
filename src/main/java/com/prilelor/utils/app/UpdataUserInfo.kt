/*
 * Loads the current user into Constants.CURRENT_USER in two steps, first from the copy cached in
 * Preferences and then from the server, and sends a local "CURRENT_USER" broadcast after each step
 * that sets a user. fetchUserInfo stores ctx in mContext and uses the cached user only when its id
 * matches the stored login id. It then calls getUserProfile. A "1000" code caches the returned
 * user and fires pushRegistration, and any other result clears the current user.
 * sendUserChangedBroadcast is open so subclasses can change what is done on each change.
 */
package com.prilelor.utils.app

import android.content.Context
import android.content.Intent
import androidx.collection.ArrayMap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.prilelor.AppApplication
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.UserBean
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

/**
 * 更新用户
 *
 */

open class UpdataUserInfo {

    internal var mContext: Context? = null

    /**
     * 发送 用户登录成功|更新成功 广播
     */
    open fun sendUserChangedBroadcast(bean: UserBean?) {
        Logcat.d("UpdataUserInfo --> call --> bean==null" + (bean == null))
        // Only a non-null bean is broadcast. The Intent carries no extras, so receivers must read
        // Constants.CURRENT_USER themselves.
        if (bean != null) {
            LocalBroadcastManager.getInstance(AppApplication.INSTANCE.applicationContext).sendBroadcast(Intent("CURRENT_USER"))
        }
    }

    /**
     * 获取用户信息
     */
    fun fetchUserInfo(ctx: Context) {

        Logcat.d("UpdataUserInfo --> getUserInfo")

        this.mContext = ctx

        //保存的用户数据
        val user = Preferences.getInstance().getUser()

        //保存的用户与当前登录的用户一致时才使用
        if (user != null && Preferences.getInstance().getUserId() == user.id) {
            // This shows the cached user at once, before the network call below returns.
            Constants.CURRENT_USER = user
            //发送 用户登录成功|更新成功 广播
            sendUserChangedBroadcast(user)
        }

        val params = ArrayMap<String, String>()
        params.put("token", Preferences.getInstance().getToken())
        params.put("userId", Preferences.getInstance().getUserId())// 将用户id 给服务端
        // The service method is named as a string together with its parameter types (ArrayMap,
        // String), and the arguments must follow in that order.
        val observable = HttpManage.callService(HttpApiService::class.java, "getUserProfile", arrayOf(ArrayMap::class.java, String::class.java),
                params, Preferences.getInstance().getUserId()
        )
        (observable as Observable<HttpResult<UserBean>>).subscribe(
                object : HttpResultCall<HttpResult<UserBean>>() {
                    override fun onResult(result: HttpResult<UserBean>?) {
                        // A null result compares false here and falls to the else branch.
                        if ("1000" == result?.code){
                            Constants.CURRENT_USER = result!!.data
                            Preferences.getInstance().saveUser(result!!.data)
                            //发送 用户登录成功|更新成功 广播
                            sendUserChangedBroadcast(Constants.CURRENT_USER)



                            //注册推送
                            params.clear()
                            // The map was cleared just above, so the push request carries only
                            // userId and no token.
                            params.put("userId", Preferences.getInstance().getUserId())//将用户id 给服务端
                            // Its result is ignored, because it is subscribed without any
                            // callbacks.
                            val pushObservable = HttpManage.callService(HttpApiService::class.java, "pushRegistration", arrayOf(ArrayMap::class.java),
                                    params
                            )
                            (pushObservable as Observable<HttpResult<*>>).subscribe()


                        }else{
                            // The cached copy in Preferences is left as it is. Because a null bean
                            // sends no broadcast, only the in-memory user is cleared.
                            Constants.CURRENT_USER = null
                            //发送 用户登出成功广播
                            sendUserChangedBroadcast(null)
                        }
                    }
                }
        )
    }
}
