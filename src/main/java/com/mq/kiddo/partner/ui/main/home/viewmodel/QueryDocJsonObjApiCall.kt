package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.app.Activity
import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.HomeTabSwitchEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Api call for queryDocJsonObj */
suspend fun HomeViewModel.queryDocJsonObjApiCall(scope: CoroutineScope): ApiResult<HomeTabSwitchEntity> {
    // Any throwable, cancellation included, is turned into a failed ApiResult here, so callers get
    // a result instead of an exception.
    val result: ApiResult<HomeTabSwitchEntity> = try {
        val map: Map<String, String> =
            LinkedHashMap<String, String>().apply {
                // The request map carries only this one entry; LinkedHashMap keeps insertion order
                // if more keys are added.
                put("key", "OFFICIAL_INFO")
            }
        homeRepo.queryDocJsonObj(map)
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    // Session expired: clear the stored login and go back to the login screen
    if (result.code == 987654322) {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        // With no current activity the stored login is still cleared, but no screen switch
        // happens.
        val activity: Activity? = ActivityManager.getInstance().currentActivity()
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            // finishAffinity closes every activity of this task, so back cannot return past the
            // login screen.
            activity.finishAffinity()
        }
        // Cancelling the caller's scope stops its other pending requests once the session is gone.
        scope.cancel()
    }
    return result
}
