/*
 * Fetches the distributor user info through model.homeRepo and returns its ApiResult, turning any
 * thrown error into an error result through ApiException. A result with code 987654322 first
 * clears the stored login fields in Setting, opens PhoneLoginActivity and cancels the calling
 * scope.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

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
 * 获取用户信息
 *
 */
suspend fun CoroutineScope.getDistUserInfoApi(model: HomeViewModel): ApiResult<UserEntity> {
    val result = try {
        model.homeRepo.getDistUserInfo()
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    if (result.code == 987654322){
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""

        ActivityManager.getInstance().currentActivity()?.let { activity ->
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        // Only the receiver scope is cancelled, and the result is still returned. The caller's
        // next cancellable suspension then throws CancellationException.
        cancel()
    }
    return result
}
