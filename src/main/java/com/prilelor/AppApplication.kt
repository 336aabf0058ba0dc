/*
 * Sets up process-wide identifiers and shared request state for the app, and logs activity
 * lifecycle events. Creating the object stores it in INSTANCE, and attachBaseContext and onCreate
 * install MultiDex; the heavier setup is in init, which onCreate here does not call. init fills
 * the companion's static fields (device id, Android ID, track header udid and uuid, user agent)
 * and starts an identifier SDK whose OnSupport callback sets SSP_OAID later. On an IO coroutine it
 * also checks the saved token and wraps the default crash handler, and other code reads the
 * results through the companion fields.
 */
package com.prilelor

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.http.HttpUtilsHolder
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.app.UpdataUserInfo
import com.prilelor.utils.data.Preferences

import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.tormevel.base.BaseApplication
import org.tormevel.base.exception.CrashHandler
import org.tormevel.base.http.HttpResult
import org.tormevel.base.utils.Bytes
import org.tormevel.base.utils.Digests
import org.tormevel.base.utils.Logger
import org.tormevel.track.database.bean.TrackReportHeaderBean
import org.tormevel.track.utils.EneticConstance
import org.json.JSONObject

import rx.Observable

class AppApplication : BaseApplication(), Application.ActivityLifecycleCallbacks, CrashHandler.CrashCallback, IIdentifierListener {

    companion object {
        /**
         * Assigned in the init block at construction, so it is set before attachBaseContext and
         * onCreate run.
         */
        lateinit var INSTANCE: AppApplication
        /**
         * Stays empty until init calls WebSettings.getDefaultUserAgent; the user_Agent getter
         * returns this same value and is exposed to Java as userAgent().
         */
        var User_Agent: String = ""
        /**
         * The same as User_Agent.
         */
        val user_Agent: String
            @JvmName("userAgent") get() = User_Agent
        /**
         * init writes udid and uuid into this shared bean; its other fields keep whatever defaults
         * the bean has.
         */
        var TRACK_REPORT_HEADER_BEAN: TrackReportHeaderBean = TrackReportHeaderBean()
        var REQUEST_HEADER: JSONObject = JSONObject()
        /**
         * Written by init and stays empty on API 29 and up or without READ_PHONE_STATE; it is also
         * an input to udid.
         */
        var imei: String = ""
        var SESSIONID: String = ""
        var SSP_AAID: String = ""
        /**
         * Written asynchronously by OnSupport once the identifier SDK reports, so it can still be
         * empty right after init returns.
         */
        var SSP_OAID: String = ""
    }

    init {
        INSTANCE = this
    }

    /**
     * Derives a key from "android." plus the package name; for package com.prilelor the hashed input
     * is "android.com.nebula". Bytes.encode turns the digest into a string.
     */
    fun appKey(): String? {
        // For package com.prilelor fullName is "android.com.prilelor"; its bytes are hashed and
        // the digest is encoded to a string.
        val fullName: String =
                String.format("android.%s", packageName)
        val bytes: ByteArray = fullName.toByteArray()
        return Bytes.encode(Digests.hash(bytes))
    }

    override fun doCallback(throwable: Throwable?) {
        Logger.d(throwable!!.toString())
    }

    fun getBaseHostURl(): String {
        // Reads the host on every call, so a host of "h" yields "h/api/v1/".
        return HttpUtilsHolder.getHttpHost() + "/api/v1/";
    }

    fun getLatitude(): Double {
        val latitude: Double = LocationUtil.getLatitude();
        Logcat.logWithDefaultTag(String.format("latitude = %s", latitude))
        return latitude;
    }

    fun getLongitude(): Double {
        val longitude: Double = LocationUtil.getLongitude();
        Logcat.logWithDefaultTag(String.format("longitude = %s", longitude));
        return longitude;
    }

    fun getUserId_2(): String {
        return Preferences.getInstance().userId;
    }

   /**
    * A null or empty pid falls back to the app name. All steps share one outer try, so an
    * exception in an unguarded step such as the device id read or the user agent skips everything
    * after it; the SDK start, Android ID and udid steps have their own catches and do not.
    */
   fun init(pid: String? = "") {
        try {
            val processName: String = if (TextUtils.isEmpty(pid)) CommentUtils.getAppName(this) else pid!!

            try {
                // INSTANCE is passed as the listener, so identifier results arrive in OnSupport.
                MdidSdkHelper.InitSdk(INSTANCE, true, INSTANCE)
            }catch (e: Exception) {
                e.printStackTrace()
            }

           val tmf: TelephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

           // Reads the device id only where the platform still allows it; otherwise it is cleared.
           imei = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                tmf.deviceId
            } else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION_CODES.N_MR1 >= Build.VERSION.SDK_INT) {
                if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    tmf.deviceId
                } else {
                    ""
                }
            } else if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION_CODES.P >= Build.VERSION.SDK_INT) {
                // Only this band maps a null deviceId to an empty string.
                if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    tmf.deviceId ?: ""
                } else {
                    ""
                }
            } else {
                ""
            }

            try {
                SSP_AAID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            }catch (e: Exception){
                e.printStackTrace()
            }

            try {
                val macAddress = EneticConstance.getMacAddress()
                // udid is built from imei, so this must run after the device id read; uuid then
                // combines appKey() with that udid.
                val udid = EneticConstance.UDID(imei, macAddress)
                val uuid = EneticConstance.UUID(appKey(), udid)
                TRACK_REPORT_HEADER_BEAN.udid = udid
                TRACK_REPORT_HEADER_BEAN.uuid = uuid
            }catch (e: Exception) {
                e.printStackTrace()
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // True only when the caller passed a non-empty pid, because with null or empty pid
                // processName is the app name and cannot equal pid; otherwise WebView keeps its
                // default data directory.
                if (processName == pid) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }

            // Connects the onActivity methods below, which only log.
            registerActivityLifecycleCallbacks(this)

            // Runs on a background thread, so init returns before the token check and the crash
            // handler install happen.
            GlobalScope.launch(Dispatchers.IO) {
                val loginUser = Preferences.getInstance().userId
                val token: String = Preferences.getInstance().token
                // A userId of "0" or an empty token skips the server check.
                if ("0" != loginUser && token.isNotEmpty()) {
                    (HttpManage.callApi(HttpApiService::class.java, "userCheckToken", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(token)) as Observable<HttpResult<Any>>).subscribe(object : HttpResultCall<HttpResult<Any>>() {

                        override fun onResult(result: HttpResult<Any>?) {
                            // Only result code "1000" triggers a user info refresh; any other code
                            // or a null result does nothing.
                            if ("1000" == result?.code) {
                                val updataUserInfo = UpdataUserInfo()
                                updataUserInfo.fetchUserInfo(INSTANCE)
                            }
                        }
                    })
                }

                // Captured before replacement so the new handler can delegate; if none was set,
                // non-ignored crashes are only printed.
                val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
                // Ignores finalizer watchdog timeouts and hands every other crash to the previous handler.
                Thread.setDefaultUncaughtExceptionHandler { t, e ->
                    if ("FinalizerWatchdogDaemon" == t.name && e is TimeoutException) {
                        Logcat.logWithDefaultTag("t = " + t.name + "\ne = " + e.toString())
                    } else {
                        defaultUncaughtExceptionHandler?.uncaughtException(t, e)
                        e.printStackTrace()
                    }
                }
            }

            // Uses INSTANCE as the context; if this throws, the outer catch leaves User_Agent
            // empty.
            User_Agent = WebSettings.getDefaultUserAgent(INSTANCE)
            Logcat.logWithDefaultTag("User-Agent\t" + User_Agent)

            Logcat.logWithDefaultTag("widthPixels = \t" + INSTANCE.resources.displayMetrics.widthPixels + "\n"
                    + "heightPixels = \t" + INSTANCE.resources.displayMetrics.heightPixels)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs multidex as soon as a base context exists, before onCreate; onCreate installs
        // it again.
        MultiDex.install(this);
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    override fun onCreate() {
        super.onCreate()
        try {
            // A failure in debugMode skips the second MultiDex.install, since both share this try.
            debugMode(true)

            MultiDex.install(this);
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val className = activity.getComponentName()?.getClassName()
        // Logs the component's full class name, while the other callbacks log getLocalClassName.
        Logcat.logWithTag("activity", activity.getComponentName()?.getClassName() + " --> onActivityPaused")
    }

    override fun onActivityStopped(activity: Activity) {
        Logcat.logWithTag("activity", activity.getLocalClassName() + " --> onActivityStopped")
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        Logcat.logWithTag("activity", activity.getLocalClassName() + " --> onActivityCreated")
    }

    override fun onActivityStarted(activity: Activity) {
        Logcat.logWithTag("activity", activity.getLocalClassName() + " --> onActivityStarted")
    }

    override fun onActivityResumed(activity: Activity) {
        Logcat.logWithTag("activity", activity.getLocalClassName() + " --> onActivityResumed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logcat.logWithTag("activity", activity.getLocalClassName() + " --> onActivitySaveInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logcat.logWithTag("activity", activity.getLocalClassName() + " --> onActivityDestroyed")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Stops location updates under memory pressure; nothing in this class restarts them.
        LocationUtil.stopUpdates();
    }

    override fun OnSupport(support: Boolean, supplier: IdSupplier?) {
        // Prefers the OAID and uses the AAID when the OAID is null or empty; a null supplier or
        // null AAID leaves an empty string, and the support flag is not checked.
        SSP_OAID = (if (supplier?.getOAID().isNullOrEmpty()) {
            supplier?.getAAID();
        } else {
            supplier?.getOAID();
        }) ?: ""
    }
}
