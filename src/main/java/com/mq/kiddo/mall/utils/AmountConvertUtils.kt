/*
 * Turns an amount counted in hundredths into a two-decimal string, e.g. 12345.0 gives 123.45 under
 * a dot-decimal locale.
 */
package com.mq.kiddo.mall.utils

object AmountConvertUtils {
    fun amountConversionFormat(amount: Double): String {
        return String.format("%.2f", amount.div(100))
    }
}
