/*
 * Holds an upgrade record: package, version name and code, level, description, file size, URL and
 * creation time.
 */
package com.prilelor.dto

class UpgradeBeans : Dto() {
    var appkey: String? = null
    var id: Int = 0
    var packageName: String? = null
    var versionName: String? = null
    var versionCode: Int = 0
    var level: Int = 0
    var description: String? = null
    var fileSize: Long = 0
    var fileUrl: String? = null
    var createTime: String? = null
}
