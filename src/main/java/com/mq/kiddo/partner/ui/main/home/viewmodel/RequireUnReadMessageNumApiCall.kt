package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.app.Activity
import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Api call for unreadMessageNum
 */
suspend fun HomeViewModel.requireUnReadMessageNumApiCall(scope: CoroutineScope): ApiResult<Int> {
    val result: ApiResult<Int> = try {
        // Failures become an ApiException result, so a count is read only when a result came back.
        homeRepo.unreadMessageNum()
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
        val activity: Activity? = ActivityManager.getInstance().currentActivity()
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        // Cancels the caller's scope; its later steps will not run after the switch to login.
        scope.cancel()
    }
    return result
}
