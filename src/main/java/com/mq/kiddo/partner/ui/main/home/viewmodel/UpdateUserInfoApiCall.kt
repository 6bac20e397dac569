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
 * 获取用户最大返佣比例api
 */
suspend fun HomeViewModel.updateUserInfoApiCall(scope: CoroutineScope): ApiResult<Double> {
    val result: ApiResult<Double> = try {
        // The name says update, but this only fetches the max commission ratio; nothing is written
        // here.
        homeRepo.userMaxCommissionRatio()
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
        // Without a current activity only the stored login is cleared.
        val activity: Activity? = ActivityManager.getInstance().currentActivity()
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        // Cancels the caller's scope so its other work stops after logout.
        scope.cancel()
    }
    return result
}
