package com.prilelor.ui.listener

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.AdObject
import com.prilelor.model.dto.EmDto
import com.prilelor.utils.Logcat
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/*
 * What the app does with the SSP ads it shows: the tracking beacons (pm on impression, cm on
 * click, em on deeplink events) and the click itself (deeplink into the advertiser's app, else
 * the landing page lp).
 *
 * Every beacon URL may carry the macros that the screens collect in their track maps
 * (__TS__, __WIDTH__, __HEIGHT__, __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__, __REQ_WIDTH__,
 * __REQ_HEIGHT__, see getInitRequestMap); each is replaced by its value before the GET.
 */

/** The in-app landing page of the ad SDK; it reads the page address from the "landUrl" extra. */
private const val LANDING_PAGE_ACTIVITY = "com.dralarix.adxsdk.activity.LandingPageActivity"

private val reportClient: OkHttpClient by lazy { OkHttpClient() }

/**
 * Replaces each key of [trackParams] found in [url] by its value, e.g. "…&ts=__TS__" becomes
 * "…&ts=1650000000000".
 */
private fun replaceMacros(url: String, trackParams: Map<String, String>?): String {
    var result = url
    trackParams?.forEach { (macro, value) ->
        result = result.replace(macro, value)
    }
    return result
}

/**
 * Sends a GET to each URL of [urls] after replacing the macros with [trackParams]. The requests are
 * queued (any thread may call this); their answers are only logged.
 */
fun reportUrlsWithMacros(urls: List<String>?, trackParams: Map<String, String>?) {
    if (urls == null || urls.isEmpty()) return
    for (url in urls) {
        if (TextUtils.isEmpty(url)) continue
        val target = replaceMacros(url, trackParams)
        val request = try {
            Request.Builder().url(target).get().build()
        } catch (e: IllegalArgumentException) {
            Logcat.logWithDefaultTag("reportUrlsWithMacros: not an http url: $target")
            continue
        }
        reportClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logcat.logWithDefaultTag("reportUrlsWithMacros: failed $target: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                Logcat.logWithDefaultTag("reportUrlsWithMacros: ${response.code} $target")
                response.close()
            }
        })
    }
}

/** The same for the event lists of [com.prilelor.model.dto.Em], which are arrays. */
fun reportUrlsWithMacros(urls: Array<String>?, trackParams: Map<String, String>?) {
    reportUrlsWithMacros(urls?.toList(), trackParams)
}

/**
 * A click on an SSP ad: reports the click beacons (cm), then opens the deeplink if an installed app
 * takes it (em e1 = attempt, e3 = app installed, e5 = opened; e2 = not installed, e4 = failed to
 * open), otherwise the landing page lp. A null ad does nothing.
 */
fun handleAdClick(context: Context, adDto: AdDto?, trackParams: Map<String, String>?) {
    if (adDto == null) {
        Logcat.logWithDefaultTag("handleAdClick: adDto = null")
        return
    }
    reportUrlsWithMacros(adDto.cm, trackParams)
    // declared non-null, but a JSON answer without "em" leaves it null
    val em: EmDto? = adDto.em
    val opened = openDeeplink(context, adDto.deeplink, object : DeeplinkEvents {
        override fun attempt() = reportUrlsWithMacros(em?.e1, trackParams)
        override fun notInstalled() = reportUrlsWithMacros(em?.e2, trackParams)
        override fun installed() = reportUrlsWithMacros(em?.e3, trackParams)
        override fun failed() = reportUrlsWithMacros(em?.e4, trackParams)
        override fun success() = reportUrlsWithMacros(em?.e5, trackParams)
    })
    if (!opened) {
        openLandingPage(context, adDto.lp)
    }
}

/** [handleAdClick] called on the context, as `context?.handleAdClick(adDto, params)`. */
@JvmName("handleAdClickOn")
fun Context.handleAdClick(adDto: AdDto?, trackParams: Map<String, String>?) {
    handleAdClick(this, adDto, trackParams)
}

/**
 * A click on an ad of the bidding API (AdObject): the same steps as [handleAdClick], with the
 * named event lists of its em.
 */
fun handleAdObjectClick(activity: Activity, adObject: AdObject?, trackingParams: Map<String, String>?) {
    if (adObject == null) {
        Logcat.logWithDefaultTag("handleAdObjectClick: adObject = null")
        return
    }
    reportUrlsWithMacros(adObject.cm, trackingParams)
    val em = adObject.em
    val opened = openDeeplink(activity, adObject.deeplink, object : DeeplinkEvents {
        override fun attempt() = reportUrlsWithMacros(em?.deeplink_attempt, trackingParams)
        override fun notInstalled() = reportUrlsWithMacros(em?.app_uninstalled, trackingParams)
        override fun installed() = reportUrlsWithMacros(em?.app_installed, trackingParams)
        override fun failed() = reportUrlsWithMacros(em?.app_invoke_failed, trackingParams)
        override fun success() = reportUrlsWithMacros(em?.app_invoke_success, trackingParams)
    })
    if (!opened) {
        openLandingPage(activity, adObject.lp)
    }
}

/** The deeplink events that an ad reports. */
private interface DeeplinkEvents {
    fun attempt()
    fun notInstalled()
    fun installed()
    fun failed()
    fun success()
}

/**
 * Opens [deeplink] when an installed app takes it; true when it was opened. An empty deeplink
 * reports nothing and returns false.
 */
private fun openDeeplink(context: Context, deeplink: String?, events: DeeplinkEvents): Boolean {
    if (deeplink == null || TextUtils.isEmpty(deeplink)) return false
    events.attempt()
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (intent.resolveActivity(context.packageManager) == null) {
        events.notInstalled()
        return false
    }
    events.installed()
    return try {
        context.startActivity(intent)
        events.success()
        true
    } catch (e: Exception) {
        Logcat.logWithDefaultTag("handleAdClick: deeplink failed: ${e.message}")
        events.failed()
        false
    }
}

/**
 * Shows [lp] in the ad SDK's landing page, or in a browser when that page is not there. Runs on the
 * main thread (the clicks are handled in coroutines). An empty lp does nothing.
 */
private fun openLandingPage(context: Context, lp: String?) {
    if (lp == null || TextUtils.isEmpty(lp)) {
        Logcat.logWithDefaultTag("handleAdClick: no landing page")
        return
    }
    Handler(Looper.getMainLooper()).post {
        val landing = Intent().setClassName(context, LANDING_PAGE_ACTIVITY).putExtra("landUrl", lp)
        if (context !is Activity) landing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(landing)
        } catch (e: ActivityNotFoundException) {
            val browser = Intent(Intent.ACTION_VIEW, Uri.parse(lp))
            if (context !is Activity) browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(browser)
            } catch (e2: ActivityNotFoundException) {
                Logcat.logWithDefaultTag("handleAdClick: nothing opens $lp")
            }
        }
    }
}
