/*
 * Holds device and locale attributes as empty-by-default strings and prints them as an aligned,
 * one-field-per-line listing.
 */
package com.prilelor.model.dto

/**
 * All-default parameters allow a no-argument constructor.
 */
data class Caid constructor(
    var boot_time: String = "",
    var update_time: String = "",
    var birth_time: String = "",
    var country: String = "",
    var language: String = "",
    var phone_name: String = "",
    var memory_size: String = "",
    var disk_size: String = "",
    var model_code: String = "",
    var timezone: String = "",
    var mnt_id: String = ""
) {
    override fun toString(): String {
        // Overrides the data-class toString; trimIndent removes the shared indent, and every line,
        // the last too, ends in a comma.
        return """
            boot_time   = $boot_time  ,
            update_time = $update_time,
            birth_time  = $birth_time ,
            country     = $country    ,
            language    = $language   ,
            phone_name  = $phone_name ,
            memory_size = $memory_size,
            disk_size   = $disk_size  ,
            model_code  = $model_code ,
            timezone    = $timezone   ,
            mnt_id      = $mnt_id     ,
        """.trimIndent()
    }
}
