/*
 * Application base that stores itself in a static field when created and registers activity
 * lifecycle callbacks. These callbacks add each created activity to ActivityManager and remove it
 * when destroyed, so that manager tracks the activities currently alive; the other callbacks only
 * log. init() runs last, after the callbacks are in place.
 */
package com.mq.kiddo.partner.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.common.util.LogUtil

/**
 * Base Application
 */
open class BaseApplication : Application() {

    companion object {

        /**
         * Set in onCreate; because it is lateinit, reading it any earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application: Application
    }



    override fun onCreate() {
        super.onCreate()
        application = this
        // Application.onCreate runs before any activity is created, so the first activity's
        // onActivityCreated is also recorded.
        registerLifecycleCallbacks()
        init()
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object :ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                ActivityManager.instance.addActivity(activity)
                LogUtil.e("registerLifecycleCallbacks  onActivityCreated${activity.componentName}")
            }

            override fun onActivityStarted(activity: Activity) {
                LogUtil.e("registerLifecycleCallbacks  onActivityStarted${activity.componentName}")
            }

            override fun onActivityResumed(activity: Activity) {
                //前台的activity
                LogUtil.e("registerLifecycleCallbacks  onActivityResumed${activity.componentName}")

            }
            override fun onActivityPaused(activity: Activity) {
                LogUtil.e("registerLifecycleCallbacks  onActivityPaused${activity.componentName}")
            }

            override fun onActivityStopped(activity: Activity) {
                LogUtil.e("registerLifecycleCallbacks  onActivityStopped${activity.componentName}")

            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityManager.instance.removeActivity(activity)
                LogUtil.e("registerLifecycleCallbacks  onActivityDestroyed${activity.componentName}")

            }

        })
    }

    protected fun init() {}
}
