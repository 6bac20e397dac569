/*
 * Decides whether code runs in the main process, meaning the running process whose name equals the
 * package name.
 */
package com.mq.kiddo.common.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

fun isMainProcess(context: Context): Boolean {
    return context.packageName == currentProcessName(context)
}

private fun currentProcessName(context: Context): String {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (info in manager.runningAppProcesses) {
        if (info.pid == Process.myPid()) {
            return info.processName
        }
    }
    // Reached when no running process entry has this pid.
    return ""
}
