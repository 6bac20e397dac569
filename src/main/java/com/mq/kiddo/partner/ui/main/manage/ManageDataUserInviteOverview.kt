/*
 * Requests the invite overview from the view model's repository, turning any throwable into an
 * error ApiResult instead of letting it escape.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.DistUser
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * 用户 -- 邀请热度概览
 */
suspend fun CoroutineScope.manageDataUserInviteOverview(viewModel: ManageViewModel): ApiResult<DistUser> {
    val response = try {
        viewModel.manageRepo.userInviteOverview()
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    // On this code the saved login fields are cleared and the login screen is started from the
    // current activity. That activity's task is then finished and the receiver scope is cancelled.
    // With no current activity, only the clearing and cancelling happen.
    if (response.code == 987654322) {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        val currentActivity = ActivityManager.getInstance().currentActivity()
        currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
        currentActivity?.finishAffinity()
        cancel()
    }
    return response
}
