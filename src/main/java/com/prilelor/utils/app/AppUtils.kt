package com.prilelor.utils.app

import android.content.Context
import android.content.pm.PackageManager
import com.prilelor.AppApplication

/**
 * The screen size in pixels: [width, height].
 */
fun getScreenWH(): IntArray {
    val metrics = AppApplication.INSTANCE.resources.displayMetrics
    return intArrayOf(metrics.widthPixels, metrics.heightPixels)
}

/**
 * Whether an app with this package name is installed.
 */
fun isAppInstalled(context: Context, packageName: String): Boolean {
    return try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * The versionName of this app; "" when it cannot be read.
 */
fun getVersionName(context: Context): String {
    return try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

fun getAppVersionName(context: Context): String = getVersionName(context)
