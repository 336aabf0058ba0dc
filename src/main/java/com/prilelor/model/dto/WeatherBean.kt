/*
 * Immutable weather snapshot for one city: yesterday's conditions, current readings and a list of
 * Forecast entries.
 */
package com.prilelor.model.dto

class WeatherBean(
    val city: String
    , val yesterday: Yesterday     //昨日天气
    , val aqi: String          //PM2.5
    , val ganmao: String             //提醒
    , val wendu: String             //温度
    , val forecast: List<Forecast>

)
