/*
 * Loads my recent commission data through the view model's repository and hands back its
 * ApiResult, or an error result built from any thrown exception.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.ProfitEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 *获取我的近期分佣
 */
suspend fun CoroutineScope.myNearlyProfit( viewModel: ManageViewModel): ApiResult<ProfitEntity> {
    val response = try {
        viewModel.manageRepo.myNearlyProfit()
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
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
        // startActivity comes first so the login screen is launched from the activity that
        // finishAffinity then closes, along with the activities below it in the task.
        currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
        currentActivity?.finishAffinity()
        // This cancels the receiver scope's job but does not stop this function, so the response
        // is still returned.
        cancel()
    }
    return response
}
