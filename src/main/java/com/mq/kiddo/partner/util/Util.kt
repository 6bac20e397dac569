package com.mq.kiddo.partner.util

import android.content.Context

/**
 * Same job as AppUtils, under the name some screens use.
 */
object Util {
    fun getScreenWidth(context: Context): Int = AppUtils.getScreenWidth(context)

    fun dp2px(context: Context, dp: Float): Int = AppUtils.dp2px(context, dp)
}
