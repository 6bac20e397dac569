/*
 * Keeps one process-wide stack of the activities registered through addActivity, in the order they
 * were added. The most recently added activity is the top. The finish and remove methods call
 * finish on matching activities; some of them also drop those activities from the stack. exitApp
 * finishes everything and then terminates the process.
 */
package com.mq.kiddo.common.manage

import android.app.Activity
import android.os.Process
import com.mq.kiddo.common.util.LogUtil
import java.util.Stack
import kotlin.system.exitProcess

class ActivityManager private constructor() {
    companion object {
        /**
         * The instance is created lazily on first access, under a lock, so concurrent first calls
         * get the same object.
         */
        val instance: ActivityManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ActivityManager() }

        @JvmName("obtainInstance")
        fun getInstance() = instance
    }

    /**
     * The last element is the most recently added activity, which getTopActivity and
     * currentActivity return; they return null when the stack is empty.
     */
    private val activityStack = Stack<Activity>()
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    // 移除Activity
    fun removeActivity(activity: Activity) = if (activityStack.isNotEmpty() && activityStack.contains(activity))
        /**
         * Returns the result of remove, or false when the activity is not on the stack.
         */
        activityStack.remove(activity) else false

    fun getAllActivity() {
        for (activity in activityStack) {
            // Logs each tracked activity's component name at error level, from bottom to top.
            LogUtil.e("sssss  ${activity.componentName}")
        }
    }

    // 获取当前Activity
    fun getTopActivity() = if (activityStack.isNotEmpty()) activityStack.lastElement() else null

    // 关闭当前Activity
    fun finishActivity(activity: Activity) {
        // An activity that is already finishing is skipped entirely, so it is neither finished
        // again nor removed from the stack here.
        if (!activity.isFinishing) {
            activity.finish()
            removeActivity(activity)
        }
    }

    // 关闭指定类名的Activity（遍历副本，因为finishActivity会从栈中移除）
    fun finishActivity(clazz: Class<*>) =
        activityStack.toList().forEach { if (clazz == it::class.java) finishActivity(it) }

    /** 关闭其他指定类名的Activity */
    fun finishOthersActivity(clazz: Class<*>) =
        activityStack.forEach { if (clazz != it::class.java) it.finish() }

    // 关闭所有Activity
    fun removeAllActivity() {
        // Removing through the iterator lets each activity be finished and dropped during a single
        // pass without a concurrent-modification failure.
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            iterator.next().finish()
            iterator.remove()
        }
        activityStack.clear()
    }


    // 关闭其他Activity
    fun removeOtherActivity(cls: Class<*>) =
        activityStack.forEach { if (it::class.java != cls) it.finish() }

    /** 获取顶部Activity */
    fun currentActivity() = if (activityStack.size > 0) activityStack.lastElement() else null

    /** 退出应用 */
    fun exitApp() = removeAllActivity().apply {
        // The process is killed only after removeAllActivity has finished and cleared every
        // tracked activity; exitProcess(0) then ends the JVM if it is still running.
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
