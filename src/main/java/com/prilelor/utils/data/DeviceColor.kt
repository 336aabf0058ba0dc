package com.prilelor.utils.data

/**
 * 设备的颜色
 *
 */


val colorsArray = arrayListOf("#3399FF", "#3BB324", "#FFAA00", "#7F66FF")
