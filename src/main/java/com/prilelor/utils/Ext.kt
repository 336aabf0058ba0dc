/*
 * Top-level helpers that read colors, dimensions, drawables and strings from
 * AppApplication.INSTANCE's resources, convert dp and sp to pixels, format timestamps, show toasts
 * and hash strings. The color, dimension and string lookups catch Resources.NotFoundException and
 * return a fallback (0 or a fixed text) instead of throwing. Most of the remaining functions are
 * aliases and receiver extensions that forward to these few implementations. @JvmName gives the
 * extensions their own JVM names so they do not clash with the top-level functions that have the
 * same parameter types.
 */
package com.prilelor.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.prilelor.AppApplication
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

fun getColorById(@ColorRes colorRes: Int): Int{
    return try {
        // Before API 23 the theme-less getColor is used; from API 23 the color is resolved against
        // the application theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppApplication.INSTANCE.resources.getColor(colorRes)
        } else {
            AppApplication.INSTANCE.resources.getColor(colorRes, AppApplication.INSTANCE.theme)
        }
    }catch (e: Resources.NotFoundException){
        // A missing color returns 0, which as an ARGB value is fully transparent black.
        0
    }
}

fun getDimensionPixelSizeById(@DimenRes dimenRes:Int):Int{
    return try {
        return AppApplication.INSTANCE.resources.getDimensionPixelSize(dimenRes)
    }catch (e: Resources.NotFoundException){
        0
    }
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun dp2px(dpValue: Float): Int{
    // Rounds to the nearest pixel: with density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28 px.
    val scale = AppApplication.INSTANCE.resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 获取 Drawable
 */
fun getDrawableById(@DrawableRes res: Int): Drawable {
    return (try {
        AppApplication.INSTANCE.resources.getDrawable(res, AppApplication.INSTANCE.theme)
    } catch (e: Resources.NotFoundException) {
        null
    })!!
}

fun sp2px(spValue:Float): Float{
    val fontScale = AppApplication.INSTANCE.resources.displayMetrics.scaledDensity
    // Unlike dp2px, this keeps a Float with 0.5 added and no truncation: 14sp at scaledDensity 2.0
    // gives 28.5.
    return spValue* fontScale + 0.5f
}

/**
 * 获取带参数的字符串
 */
fun getStringFormatted(@StringRes res: Int, format: Any? = null): String {
    return try {
        // format is passed as a single vararg element, so with the default null a resource "Hi %s"
        // yields "Hi null". A missing resource returns the fixed text below.
        AppApplication.INSTANCE.resources.getString(res, format)
    } catch (e: Resources.NotFoundException) {
        "Resources.NotFoundException"
    }
}

fun formatDateTime(time: Long): String {
    // The output keeps the trailing space from the pattern. Each call makes a new SimpleDateFormat
    // with the default locale and time zone.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ")
    return sdf.format( Date(time))
}

fun formatDotDateTime(time: Long): String {
    val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss ")
    return sdf.format(Date(time))
}

fun formatShortDateTime(times: Long): String {
    val format = SimpleDateFormat("MM-dd HH:mm")
    // The Long is passed directly, which DateFormat.format accepts as a Number of epoch
    // milliseconds.
    return format.format(times)
}

fun formatDateMinute(time: Long): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm ")
    return sdf.format(Date(time))
}

@Suppress("Deprecation")
@Deprecated("不推荐使用", ReplaceWith("strRes.toToast(length)"))
fun showToast(@StringRes strRes: Int, length: Int = Toast.LENGTH_SHORT) {
    // Uses the application context, so no Activity is needed to show the toast.
    Toast.makeText(AppApplication.INSTANCE, strRes, length).show()
}

/*
 * The same helpers under the other names and forms that callers use.
 */

fun getStringById(@StringRes res: Int): String = getStringFormatted(res)

fun getResString(@StringRes res: Int): String = getStringFormatted(res)

fun getStringRes(@StringRes res: Int, format: Any? = null): String = getStringFormatted(res, format)

@JvmName("getStringFormattedOf")
fun @receiver:StringRes Int.getStringFormatted(format: Any? = null): String = getStringFormatted(this, format)

fun color(@ColorRes colorRes: Int): Int = getColorById(colorRes)

fun colorOf(@ColorRes colorRes: Int): Int = getColorById(colorRes)

@JvmName("getColorOf")
fun @receiver:ColorRes Int.getColorById(): Int = getColorById(this)

@JvmName("getDimensionPixelSizeOf")
fun @receiver:DimenRes Int.getDimensionPixelSizeById(): Int = getDimensionPixelSizeById(this)

@JvmName("dp2pxOf")
fun Float.dp2px(): Int = dp2px(this)

@JvmName("formatDateTimeOf")
fun Long.formatDateTime(): String = formatDateTime(this)

/**
 * Both extensions show a short toast, since showToast's length defaults to LENGTH_SHORT.
 */
@Suppress("Deprecation")
fun @receiver:StringRes Int.toast() = showToast(this)

@Suppress("Deprecation")
fun @receiver:StringRes Int.showShortToast() = showToast(this)

/*
 * The names the old-version screens (com.prilelor.activity, fragment, adapter) use for the same helpers.
 */

fun dimenPx(@DimenRes res: Int): Int = getDimensionPixelSizeById(res)

fun formatTime(time: Long): String = formatDateTime(time)

fun resString(@StringRes res: Int, format: Any? = null): String = getStringFormatted(res, format)

fun stringRes(@StringRes res: Int, format: Any? = null): String = getStringFormatted(res, format)

fun resColor(@ColorRes res: Int): Int = getColorById(res)

fun colorRes(@ColorRes res: Int): Int = getColorById(res)

/**
 * Overloads showToast(Int) by parameter type. Any text, null included, is handed to Toast.makeText
 * unchanged.
 */
fun showToast(text: String?) {
    Toast.makeText(AppApplication.INSTANCE, text, Toast.LENGTH_SHORT).show()
}

@Suppress("Deprecation")
fun showToastRes(@StringRes res: Int) = showToast(res)

@JvmName("toastText")
fun toast(text: String?) = showToast(text)

@Suppress("Deprecation")
@JvmName("toastRes")
fun toast(@StringRes res: Int) = showToast(res)

/**
 * The MD5 digest of the string's UTF-8 bytes as lowercase hex, the form the ad requests send.
 */
fun String.md5Hex(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
