package com.prilelor.utils

import java.text.DecimalFormat

object PhoneUtil {

    /**
     * This object, for callers that reach it through an instance reference.
     */
    val instance: PhoneUtil
        get() = this

    /**
     * m is in metres. Values below 101 show "< 100m". Values above 1000 show kilometres with two
     * decimals, e.g. "1500" → "1.50km". Otherwise the input text is shown with "m" appended.
     * Unparsable input also shows "< 100m".
     */
    fun formatDistance(m: String): String {

        try {
            var meters = m.toDouble()


            if (meters < 101) {

                return "< 100m"
            } else if (meters > 1000) {

                var format = DecimalFormat("0.00")

                val result = format.format(meters / 1000)
                return result + "km"
            }
            return m + "m"
        } catch (e: Exception) {

            return "< 100m"
        }

    }

    /**
     *@fun 将分为单位的值转为元为单位的显示
     *@param money 分为单位的值
     *@return 元为单位的值
     */
    fun formatMoney(money: String?): String {
        try {
            val format = DecimalFormat("0.00")
            // Null counts as 0. For example, "1234" fen becomes "12.34". Unparsable input gives
            // "0.00".
            return format.format(java.lang.Double.parseDouble(money ?: "0") / 100)
        } catch (e: Exception) {
            return "0.00"
        }

    }


    /**
     * Whether the text is a whole number: one or more digits and nothing else (null or "" is not).
     */
    @JvmStatic
    fun isNumeric(str: String?): Boolean {
        return !str.isNullOrEmpty() && str.all { it in '0'..'9' }
    }

    fun getStatusHeight(): Int {
        // Stays -1 if the reflective lookup of the internal dimen fails.
        var statusHeight = -1

        try {
            var clazz = Class.forName("com.android.internal.R\$dimen")
            var `object` = clazz.newInstance()
            var height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(`object`).toString())

            statusHeight = getDimensionPixelSizeById(height)

        } catch (e: Exception) {
            e.printStackTrace()

        }

        return statusHeight

    }
}
