/*
 * Mutable data holder for one app, with its download file, version, display texts, developer and
 * permission details.
 */
package com.prilelor.model.dto

/**
 * Every property has a default (empty string, zero or empty array), so none is null and an
 * instance can be built with no arguments.
 */
data class AppInfo(
    var url: String = "",
    var package_name: String = "",
    var app_name: String = "",
    var file_size: Long = 0,
    var file_md5: String = "",
    var app_version: String = "",
    var app_icon: String = "",
    var app_intro: String = "",
    var app_intro_url: String = "",
    var developer_name: String = "",
    var privacy_policy: String = "",
    var permission_html: String = "",
    var permissions: Array<Permission> = arrayOf(),
)
