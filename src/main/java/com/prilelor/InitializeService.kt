package com.prilelor

import android.app.IntentService
import android.content.Intent

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences

import org.tormevel.base.http.HttpResult

import rx.Observable

class InitializeService : IntentService("InitializeService") {

    companion object {

        /**
         * Setting this back to true lets the next "com.prilelor.init.app" intent run performInit
         * again.
         */
        internal fun setFirst(first: Boolean?) {
            this.first = first;
        }

        private var first:Boolean? = true;
    }

    fun performInit() {
        Logcat.logWithTag("InitializeService", "performInit");
        LocationUtil.startUpdates();
        val loginUser = Preferences.getInstance().userId;
        val token = Preferences.getInstance().token;
        // The token is logged only as "***" or empty, never in clear text.
        Logcat.logWithTag("InitializeService", "InitializeService --> performInit --> loginUser = " + loginUser + "\t\ttoken = " + (if (token.isEmpty()) "" else "***"))
        if (!"0".equals(loginUser) && token.isNotEmpty()) {
            val observable: Observable<HttpResult<Any>> = HttpManage.callApi(HttpApiService::class.java, "userCheckToken", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(token)) as Observable<HttpResult<Any>>;
            observable.subscribe(object : HttpResultCall<HttpResult<Any>>() {
                override fun onResult(result: HttpResult<Any>?) {
                    if ("1000" == result?.code) {
                        val updataUserInfo = UpdataUserInfo();
                        updataUserInfo.fetchUserInfo(this@InitializeService);
                    }
                }
            })
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        Logcat.logWithTag("InitializeService", "onHandleIntent")
        if (intent == null) return;
        val action = intent.action;
        // Init runs once per process, on the first intent with action "com.prilelor.init.app". The
        // flag is cleared before performInit, so a later intent with the same action is ignored.
        // IntentService handles intents one at a time, so the check and the clear do not overlap.
        if (first!! && "com.prilelor.init.app" == action) {
            first = false;
            performInit();
        }
    }
}
