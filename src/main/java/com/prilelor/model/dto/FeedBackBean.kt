/*
 * Holds five strings that must be given at construction but can be reassigned afterwards.
 */
package com.prilelor.model.dto

class FeedBackBean(
    var appkey: String,
    var udid: String,
    var uuid: String,
    var userId: String,
    var content: String,
) : Dto()
