/*
 * Writes error-level messages to the log under one fixed tag for the whole app.
 */
package com.mq.kiddo.common.util

import android.util.Log

object LogUtil {
    private const val TAG = "kiddol"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
