/*
 * Groups package, version code, app key, channel and OS version as mutable fields with null or
 * zero defaults.
 */
package com.prilelor.dto

class UpgradeSendBean : Dto() {
    var packageName: String? = null
    var versionCode = 0
    var appkey: String? = null
    var channel: String? = null
    var osVersion = 0
}
