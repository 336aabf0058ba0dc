/*
 * Top-level helpers for opening a laundry device, plus when-tables that map device type codes to
 * names, icons, colours and notices. A logged-out user is sent to LoginActivity. Otherwise,
 * checkDeviceOrder and checkRecommendedOrder ask the server for a recommended order and open its
 * details, falling back to startDeviceDetail. startDeviceDetail loads the device through
 * getDeviceDetail, then opens a mode screen or shows a status dialog. Requests go through
 * HttpManage.invokeMethod by method name, and results arrive in HttpResultCall.onResult. Most
 * tables share type groups (for example 2, 11, 15, 16), so a new type code needs an entry in each
 * table.
 */
package com.prilelor.ui.activity

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap

import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.getStringRes

import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker

import rx.Observable

/**
 * Only devices with washStatus 1 or 3 query the recommended order, and that path needs a non-null
 * bean.id. Every other status goes straight to startDeviceDetail. toPay is forwarded unchanged as
 * the "topay" extra.
 */
fun checkDeviceOrder(context: Activity, bean: LaundryBean,toPay:Int) {
    if (Constants.CURRENT_USER == null) {
        val intent = Intent(context, LoginActivity::class.java)
        context.startActivity(intent)
        return
    }
    if (bean.washStatus == 3 || bean.washStatus == 1) {
        (HttpManage.invokeMethod(
            HttpApiService::class.java,
            "order\$recommendOrder",
            arrayOf(String::class.java, String::class.java),
            arrayOf(
                Preferences.getInstance().userId,
                bean.id!!
            )
        ) as Observable<HttpResult<OrderBean>>)
            .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {
                override fun onResult(t: HttpResult<OrderBean>?) {
                    // An existing order requires code "1000" and non-null data. Any other code, a
                    // null result or missing data falls back to the device detail flow.
                    if ("1000" == t?.code && t.data != null) {
                        Tracker.getInstance(context.applicationContext)
                            .trackMethodInvoke("洗衣点列表界面", "调整订单详情页")
                        val intent =
                            Intent(context.applicationContext, MOrderDetailsActivity::class.java)
                        intent.putExtra("mOrderId", t.data?.id)
                        intent.putExtra("topay", toPay)
                        context.startActivity(intent)
                    } else {
                        startDeviceDetail(context, bean)
                    }
                }
            })
    } else {
        startDeviceDetail(context, bean)
    }
}

/**
 * Same flow as checkDeviceOrder, but it queries the recommended order whatever the washStatus, and
 * toPay defaults to 0.
 */
fun checkRecommendedOrder(context: Activity, bean: LaundryBean, toPay: Int = 0) {
    Logcat.d("DeviceStatus --> checkDevices2");
    if (Constants.CURRENT_USER == null) {
        val intent = Intent(context, LoginActivity::class.java)
        context.startActivity(intent)
        return
    }
    (HttpManage.invokeMethod(
        HttpApiService::class.java,
        "order\$recommendOrder",
        arrayOf(String::class.java, String::class.java),
        arrayOf(
            Preferences.getInstance().userId,
            bean.id!!
        )
    ) as Observable<HttpResult<OrderBean>>)
        .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {
            override fun onResult(t: HttpResult<OrderBean>?) {
                // Falls back to startDeviceDetail on any code other than "1000", a null result or
                // missing data.
                if ("1000" == t?.code && t?.data != null) {
                    Tracker.getInstance(context.applicationContext)
                        .trackMethodInvoke("洗衣点列表界面", "调整订单详情页")
                    val intent =
                        Intent(context.applicationContext, MOrderDetailsActivity::class.java)
                    intent.putExtra("mOrderId", t.data?.id)
                    intent.putExtra("topay", toPay)
                    context.startActivity(intent)
                } else {
                    startDeviceDetail(context, bean)
                }
            }
        });
}

/**
 * Looks up one device by id, sending the current location and, for a logged-in user, the userId.
 * finishAfter closes the calling activity only after a mode screen has been started. In the dialog
 * case the calling activity stays open.
 */
fun getDeviceDetail(id: String, activity: Activity,finishAfter: Boolean = false){
    Logcat.d("DeviceStatus --> getDeviceDetail");
    val param = ArrayMap<String, Any?>()
    param.put("longitude",LocationUtil.longitude)
    param.put("latitude",LocationUtil.latitude)
    // Anonymous lookups leave userId out of the parameters entirely.
    if (Constants.CURRENT_USER != null) {
        param.put("userId",Preferences.getInstance().userId)
    }
    (HttpManage.invokeMethod(HttpApiService::class.java, "getLaundryDetails",
        arrayOf(String::class.java, ArrayMap::class.java),
        arrayOf(id,param)
    ) as Observable<HttpResult<LaundryBean>>).subscribe(object : HttpResultCall<HttpResult<LaundryBean>>() {
        override fun onResult(t: HttpResult<LaundryBean>?) {
            val bean = t?.data
            // Blowers (types 3 and 9) always open their mode screen; other devices only when online with washStatus 2
            if ("1000" == t?.code && t.data != null && (t.data!!.onOffStatus != 0 && t.data!!.washStatus == 2 || t?.data != null && (t?.data!!.type == 3 || t?.data!!.type == 9))) {
                // The target is chosen by type alone: 3 or 9 opens BlowerModeActivity, and every
                // other type opens ChoseModeActivity. For example, an online type 1 device with
                // washStatus 2 opens ChoseModeActivity.
                val intent = Intent(
                    activity.applicationContext, if (t?.data != null && (t?.data!!.type == 3 ||
                                t?.data!!.type == 9)
                    ) BlowerModeActivity::class.java else ChoseModeActivity::class.java
                )
                // bean is the same object as t.data, so these extras come from the response that
                // passed the check above.
                intent.putExtra("laundryId", bean?.id)
                intent.putExtra("washStatus", bean?.washStatus)
                activity.startActivity(intent)
                if(finishAfter) {
                    activity.finish()
                }
                // Returning here keeps the status dialog from also appearing after navigation.
                return
            }
            // This is reached when the code is not "1000", the data is null, or the device is
            // neither a blower nor online with washStatus 2. The dialog is skipped once the
            // activity is destroyed.
            if (activity != null && !activity.isDestroyed) {
                // runOnUiThread runs the dialog code on the main thread, whichever thread
                // delivered the callback.
                activity.runOnUiThread {
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(getStringRes(R.string.apptitit, bean?.status_2))
                    // The dialog cannot be dismissed by back or an outside tap; the positive
                    // button is the only way to close it.
                    builder.setCancelable(false)
                    builder.setPositiveButton(R.string.sure, CancelDialogListener)
                    builder.create().show()
                }
            }
        }
    })
}

/**
 * Starts the asynchronous detail request and records the tracking event at once, without waiting
 * for the result. bean.id must not be null.
 */
fun startDeviceDetail(context: Activity, bean: LaundryBean) {
    Logcat.d("DeviceStatus --> startDeviceDetail");
    getDeviceDetail(bean.id!!,context)
    Tracker.getInstance(context.applicationContext)
        .trackMethodInvoke("洗衣点列表界面", "洗衣详情页")
}


/**
 * A status of 0 selects the offline set; every other value selects the online set. With the
 * defaults (type 1, status 1) the result is icon_xiyiji. Type groups here must stay in line with
 * getDeviceTypeName.
 */
fun getDeviceIconRes(type: Int = 1, status: Int = 1): Int {
    if (status == 0) {
        return when (type) {
            // In the offline branch, types 1, 3 and 5 use drawables named *_normal, while their
            // online icons drop the suffix. So "normal" in these names does not mean online.
            1 -> R.drawable.icon_xiyiji_normal
            2, 15, 16, 11 -> R.drawable.icon_roll_xiyiji_offline
            3, 9 -> R.drawable.icon_chuifengji_normal
            4, 12, 13, 8 -> R.drawable.icon_hongganji_offline
            5, 7 -> R.drawable.icon_xixieji_normal
            6 -> R.drawable.icon_status6
            10, 14, 17 -> R.drawable.icon_xihongyitiji_offline
            else -> R.drawable.icon_other_offline
        }
    } else {
        return when (type) {
            1 -> R.drawable.icon_xiyiji
            2, 15, 16, 11 -> R.drawable.icon_roll_xiyiji_normal
            3, 9 -> R.drawable.icon_chuifengji
            4, 12, 13, 8 -> R.drawable.icon_hongganji_normal
            5, 7 -> R.drawable.icon_xixieji
            6 -> R.drawable.icon_status6_2
            10, 14, 17 -> R.drawable.icon_xihongyitiji_normal
            else -> R.drawable.icon_other_normal
        }
    }
}

/**
 * Icon of a device that is free to use (online, washStatus 2): the normal icon of its type.
 */
fun getAvailableDeviceIconRes(type: Int): Int {
    return getNormalIconRes(type)
}

/**
 * Matches the status == 0 branch of getDeviceIconRes; change both together.
 */
fun getOfflineIconRes(type: Int): Int {
    // For example, type 12 gives icon_hongganji_offline, and an unknown type such as 99 gives
    // icon_other_offline.
    return when (type) {
        1 -> R.drawable.icon_xiyiji_normal
        2, 15, 16, 11 -> R.drawable.icon_roll_xiyiji_offline
        3, 9 -> R.drawable.icon_chuifengji_normal
        4, 12, 13, 8 -> R.drawable.icon_hongganji_offline
        5, 7 -> R.drawable.icon_xixieji_normal
        6 -> R.drawable.icon_status6
        10, 14, 17 -> R.drawable.icon_xihongyitiji_offline
        else -> R.drawable.icon_other_offline
    }
}

fun getNormalIconRes(type: Int): Int {
    return when (type) {
        // Unlike the online branch of getDeviceIconRes, this maps types 2, 11, 15 and 16 to
        // icon_xiyiji rather than icon_roll_xiyiji_normal.
        1, 2, 15, 16, 11 -> R.drawable.icon_xiyiji
        3, 9 -> R.drawable.icon_chuifengji
        4, 8, 12, 13 -> R.drawable.icon_hongganji_normal
        5, 7 -> R.drawable.icon_xixieji
        6 -> R.drawable.icon_status6_2
        10, 14, 17 -> R.drawable.icon_xihongyitiji_normal
        else -> R.drawable.icon_other_normal
    }
}

/**
 * 设备使用中的图标 (the in-use icon of the older version's DevicesUsedAdapter)
 */
fun getDeviceUserIconValue(type: Int = 1): Int {
    // Only type 3 has its own in-use icon. Types 4 and 5, the default 1 and every other value all
    // return icon_device.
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

fun getDeviceTypeName(type: Int): String {
    // Groups match getDeviceIconRes, and any code outside 1 to 17 gives the catch-all label.
    return when (type) {
        1 -> "洗衣机"
        2, 15, 16, 11 -> "滚筒洗衣机"
        3, 9 -> "吹风机"
        4, 12,13, 8-> "烘干机"
        5, 7 -> "洗鞋机"
        6 -> "洗衣凝珠"
        10, 14, 17 -> "洗烘一体机"
        else -> "其他"
    }
}

fun getGradientDrawableRes(type:Int):Int{
    // Types 4, 8, 10, 12, 13, 14 and 17 share one gradient. Types 1, 2, 6, 11, 15, 16 and any
    // unknown code fall back to the xiyiji gradient.
    return when (type) {
        3, 9 -> R.drawable.shape_gradient_chuifengji
        4, 8, 12, 13,10,14,17 -> R.drawable.shape_gradient_hongganji
        5, 7 -> R.drawable.shape_gradient_xixieji
        else -> R.drawable.shape_gradient_xiyiji
    }
}

fun getLabelColorRes(type:Int):Int{
    // Types 4, 8, 12 and 13 are grouped here with 10, 14 and 17, unlike getDeviceTypeName, which
    // separates them.
    return when (type) {
        2, 15, 16, 11 -> R.color.lable_shape6
        3, 9 -> R.color.lable_shape2
        4,12,13,8, 10,14,17 -> R.color.lable_shape3
        5, 7 -> R.color.lable_shape4
        6 -> R.color.lable_shape7
        else -> R.color.lable_shape1
    }
}

fun getLabelDrawableRes(type:Int):Int{
    // Groups match getLabelColorRes, but the numbers differ. The 2, 11, 15, 16 group uses colour
    // lable_shape6 with drawable lable_shape7, and type 6 uses colour lable_shape7 with drawable
    // lable_shape6.
    return when (type) {
        2, 15, 16, 11 -> R.drawable.lable_shape7
        3, 9 -> R.drawable.lable_shape2
        4,12,13,8, 10,14,17 -> R.drawable.lable_shape3
        5, 7 -> R.drawable.lable_shape4
        6 -> R.drawable.lable_shape6
        else -> R.drawable.lable_shape1
    }
}

fun getUsageNotice(type: Int):String {
    // Only types 4, 8, 10 and 12 get a notice, all with the same text. Types 13, 14 and 17 share
    // icon groups with them yet return an empty string.
    return when (type) {
        4, 12, 8 -> "注意：请用洗衣机甩干后进行烘干，羊毛、丝绸类精细衣物不能使用烘干"
        10 -> "注意：请用洗衣机甩干后进行烘干，羊毛、丝绸类精细衣物不能使用烘干"
        else ->""
    }
}

fun getDeviceTypeDescription(type: Int): String {
    // Each code from 1 to 17 gets its own text here instead of a group label, so a new type code
    // needs its own entry. The fallback text differs from getDeviceTypeName's.
    return when (type) {
        1 -> "波轮洗衣机"
        2 -> "滚筒洗衣机"
        3 -> "吹风机"
        4 -> "烘干机"
        5 -> "洗鞋机"
        6 -> "洗衣凝珠"
        7 -> "凤凰洗鞋机"
        8 -> "机智猫烘干机"
        9 -> "爽易脉冲吹风机"
        10 -> "小米洗烘机"
        11 -> "海尔滚筒机"
        12 -> "美的洗烘机"
        13 -> "金帅烘干机"
        14 -> "创维洗烘一体机"
        15 -> "创维滚筒机"
        16 -> "海尔13公斤滚筒"
        17 -> "海尔洗烘一体机"
        else -> "其它类型"
    }
}
