/*
 * Maps Android permission names to short Chinese descriptions, filled once when the object is
 * first used. A permission that isn't listed yields null from the map, and callers can add entries
 * because the map is mutable.
 */
package com.prilelor.utils

object PermissionDesc {

    var descriptions = mutableMapOf<String, String>()
    init {
        descriptions.put("android.permission.CAMERA", "拍照")
        descriptions.put("android.permission.ACCESS_FINE_LOCATION", "获取精确位置")
        descriptions.put("android.permission.ACCESS_COARSE_LOCATION", "获取错略位置")
        descriptions.put("android.permission.READ_PHONE_STATE", "读取电话状态")
        descriptions.put("android.permission.INTERNET", "联网")
        descriptions.put("android.permission.SYSTEM_ALERT_WINDOW", "显示系统窗口")
        descriptions.put("android.permission.WRITE_SETTINGS", "读写系统设置")
        descriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", "写入外部存储")
        descriptions.put("android.permission.READ_EXTERNAL_STORAGE", "读取外部存储")


    }

}
