/*
 * Fetches one laundry device's details near the user's current position, then either opens a
 * mode-selection screen or shows a blocking status dialog. It also supplies lookups by device type
 * for titles, tip text, icons and accent colors. The lookups take a type code from 1 to 5 and
 * return a default string, icon or color for any other code. getDeviceDetail relies on the calling
 * activity's requestHttp helper and its progress dialog; the lookups are pure and independent of
 * it.
 */
package com.prilelor.activity

import android.graphics.Color
import android.support.v4.util.ArrayMap
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.LaundryBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.colorRes
import com.prilelor.utils.formatString
import com.prilelor.utils.data.Preferences
import android.content.Intent
import android.support.v7.app.AlertDialog
import org.tormevel.base.http.HttpResult
import rx.Observable

/**
 * 查询设备信息
 */
fun getDeviceDetail(id: String, activity: AppActivity, isFinish: Boolean = false) {
    // The request always carries the current coordinates; userId is added only while
    // Constants.CURRENT_USER is set.
    var map = ArrayMap<String, Any?>()
    map.put("longitude", LocationUtils.BaiDuLocation.location.lontitude)
    map.put("latitude", LocationUtils.BaiDuLocation.location.latitude)
    if (Constants.CURRENT_USER != null) {
        map.put("userId", Preferences.getInstance().userId)
    }
    (activity.requestHttp(HttpApiService::class.java, "getLaundryDetails", arrayOf(String::class.java, ArrayMap::class.java), arrayOf(id, map)) as Observable<HttpResult<LaundryBean>>).subscribe(object : HttpResultCall<HttpResult<LaundryBean>>(activity.applicationContext,
            activity.mProgressDialog) {
        // Navigates when the code is "1000" and either processType is 2, or onOffStatus is nonzero
        // with washStatus 2; null fields count as 0. Example: processType 1, onOffStatus 1,
        // washStatus 2 opens ChoseModeActivity, while processType 2 opens BlowerModeActivity
        // whatever the status.
        override fun onCompleted(t: HttpResult<LaundryBean>?) {
            var mData = t?.data
            if (t?.code == "1000" && mData != null && (mData.processType ?: 0 == 2 || ((mData.onOffStatus ?: 0) != 0 && (mData.washStatus ?: 0 == 2)))) {
                var intent = Intent(activity.applicationContext, if (mData?.processType == 2) BlowerModeActivity::class.java else ChoseModeActivity::class.java)
                intent.putExtra("laundryId", mData?.id)
                intent.putExtra("washStatus", mData?.washStatus)
                activity.startActivity(intent)
                // The caller's screen is closed only after a navigation; the dialog branch leaves
                // it open.
                if (isFinish) {
                    activity.finish()
                }
            } else {
                // Every other outcome, including a failed code or null data, shows status_2 in a
                // non-cancelable dialog that only the confirm button dismisses; with null data the
                // formatted argument is null.
                var processDialog = AlertDialog.Builder(activity)
                processDialog.setMessage(formatString(R.string.apptitit, mData?.status_2))

                processDialog.setCancelable(false)
                processDialog.setPositiveButton(R.string.sure, { dialog, _ ->
                    dialog.cancel()
                })
                processDialog.create().show()
            }

        }
    })
}

/**
 * 状态标题
 */
fun getTitleValue(type: Int = 1): String {
    // Type codes outside 1 to 5 fall through to an empty title.
    when (type) {
        1 -> {//普通洗衣机
            return "洗衣机"
        }
        2 -> {//滚筒
            return "滚筒洗衣机"
        }

        3 -> {//吹风机
            return "吹风机"
        }

        4 -> {//烘干机
            return "烘干机"
        }

        5 -> {//洗鞋机
            return "洗鞋机"
        }
    }
    return "";
}

/**
 * 提示文字
 */
fun getTipValue(type: Int = 1): String {
    // Only type 4 has a tip, warning to spin-dry clothes first and not to dry wool or silk; every
    // other code yields an empty string.
    when (type) {
        1 -> {//普通洗衣机
            return ""
        }
        2 -> {//滚筒
            return ""
        }

        3 -> {//吹风机
            return ""
        }

        4 -> {//烘干机
            return "注意：请用洗衣机甩干后进行烘干，羊毛、丝绸类精细衣物不能使用烘干"
        }

        5 -> {//洗鞋机
            return ""
        }
    }
    return "";
}

/**
 * 获取当前设备的展示图片
 *
 */
fun getDeviceIconValue(type: Int = 1): Int {
    // Types 1 and 2 have no case here, so they and any unknown code share icon_kong.
    when (type) {

        3 -> {//吹风机
            return R.mipmap.icon_blower
        }

        4 -> {//烘干机
            return R.mipmap.icon_hong
        }

        5 -> {//洗鞋机
            return R.mipmap.icon_xixie
        }
    }
    return R.mipmap.icon_kong

}

/**
 * 设备使用中的图标
 */
fun getDeviceUserIconValue(type: Int = 1): Int {
    // Apart from type 3, every code, known or not, resolves to icon_device.
    when (type) {

        3 -> {//吹风机
            return R.mipmap.icon_blower_use
        }

        4 -> {//烘干机
            return R.mipmap.icon_device
        }

        5 -> {//洗鞋机
            return R.mipmap.icon_device
        }
    }
    return R.mipmap.icon_device

}


/**
 * 颜色变化
 * 吹风机（吹风）
 * 烘干机（烘干）
 * 其他（洗衣）
 */
fun getDeviceLineColorValue(type: Int = 1): Int {
    // Types 1 and 2 share one green. Unknown codes return the colorRes() value of color_btn
    // instead of a parsed literal.
    when (type) {
        1 -> {//洗衣机 翠绿色
            return Color.parseColor("#85D780")
        }
        2 -> {//洗衣机 翠绿色
            return Color.parseColor("#85D780")
        }
        3 -> {//吹风机 浅蓝
            return Color.parseColor("#77C0EC")
        }

        4 -> {//烘干机 浅黄
            return Color.parseColor("#F2C793")
        }

        5 -> {//洗鞋机 蓝绿
            return Color.parseColor("#94D7C2")
        }
    }
    return R.color.color_btn.colorRes()
}
