/*
 * Sends an edited UserEntity through the view model's user repository and returns the ApiResult.
 * Thrown errors become an error result, and the expired-login code forces a logout.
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

internal suspend fun CoroutineScope.modifyAvatarPicApiCall(model : HomeViewModel, user : UserEntity) : ApiResult<String>{
    val result = try {
        model.userRepo.modifyInfo(user)
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    // 登录失效：清除本地登录信息并跳转登录页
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
        // The stored login data is wiped even when no activity is current; only the jump to
        // PhoneLoginActivity is skipped then.
        val activity = ActivityManager.instance.currentActivity()
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            // finishAffinity closes the current activity and those below it with the same
            // affinity, so Back cannot return to the logged-out screens.
            activity.finishAffinity()
        }
        cancel()
    }
    return result
}
