/*
 * Holds one day's values as six strings in a data class.
 */
package com.prilelor.model.dto

data class Yesterday(
    val date: String, val high: String, val fx: String, val low: String, val fl: String, val type: String
)
