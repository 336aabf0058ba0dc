/*
 * Carries an app's identity and version together with the OS version and channel, all as plain
 * mutable fields.
 */
package com.prilelor.model.dto

class UpgradeSendBean : Dto() {

    var appkey: String? = null                  //appkey
    var channel: String? = null                 //渠道号
    var osVersion: Int = 0                //操作系统版本
    var packageName: String? = null             //包名
    var versionCode: Int = 0                //版本号

}
