/*
 * Formats numbers and phone strings for display. Amounts are shown with two decimal places, with
 * variants that clamp negatives, drop trailing zeros or scale to units of ten thousand. It also
 * zero-pads numbers and masks digits. Each method builds its own DecimalFormat on every call.
 */
package com.mq.kiddo.partner.util

import java.math.RoundingMode
import java.text.DecimalFormat

object TextFormat {
    /**
     *String保留两位小数
     * 0.00
     */
    fun formatStringNumTwoDecimal(s: String): String {
        val num = s.toDouble()
        return formatDoubleTwoDecimal(num)
    }

    /**
     * Double保留两位小数
     * 0.00
     */
    fun formatDoubleTwoDecimal(num: Double): String {
        val df = DecimalFormat("#0.00")
        return df.format(num)
    }

    /**
     * Double保留两位小数,有负数返回0
     * 0.00
     */
    fun formatDoubleTwoDecimalWithZero(num: Double): String {
        val df = DecimalFormat("#0.00")
        // This tests the formatted text rather than num. A value such as -0.001, which formats as
        // "-0.00", therefore also yields "0.00".
        return if (df.format(num).contains("-")) "0.00"
        else df.format(num)
    }

    /**
     * Double类型保留两位小数,有则保留
     * 0.00
     */
    fun formatDoubleMaxTwoDecimal(num: Double): String {
        // The # digits are optional: 3.10 gives "3.1" and 3.0 gives "3".
        val df = DecimalFormat("#0.##")
        return df.format(num)
    }

    /**
     *Int类型,小于10拼0
     * 00
     */
    fun formatIntTwoDigits(num: Int): String {
        return String.format("%02d", num)
    }

    /**
     * 满万保留两位小数后拼上"万"，小于1万保留两位小数
     * 0.00万
     */
    fun formatDoubleTwoDecimalWan(num: Double): String {
        return if (num >= 10000.0) {
            val df = DecimalFormat("#0.00")
            // Truncates instead of rounding: 123456 becomes 12.3456 and shows as "12.34万", while
            // values below 10000 keep the default rounding.
            df.roundingMode = RoundingMode.DOWN
            df.format(num / 10000) + "万"
        } else {
            val df = DecimalFormat("#0.00")
            df.format(num)
        }
    }

    /**
     * 隐藏手机号
     */
    fun mobileHideFour(phone: String): String {
        var result = phone
        if (result.length > 8) {
            // Replaces indices 3 to 6, so "12345678901" becomes "123****8901". Strings of eight
            // characters or fewer come back unchanged.
            result = result.replaceRange(3, 7, "****")
        }
        return result
    }

}
