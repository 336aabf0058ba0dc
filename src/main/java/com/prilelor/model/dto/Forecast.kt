package com.prilelor.model.dto

/**
 * Temperatures and wind force are held as strings, so numeric use needs parsing first.
 */
data class Forecast(
    val date: String,           //日期
    val high: String,           //最高气温
    val fengli: String,         //风力情况
    val low: String,            //最低气温
    val fengxiang: String,      //风向
    val type: String            // 天气情况
)
