/*
 * Fetches groupon sales performance through manageRepo and always hands back an ApiResult, because
 * any Throwable is turned into an error result by ApiException.build(e).toResponse(). When the
 * result's code is 987654322, the login fields in Setting are reset, the login screen is opened
 * over the current task, and the caller's scope is cancelled.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.SalesPerformanceEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun ManageViewModel.distGrouponPerformanceApiCall(scope: CoroutineScope): ApiResult<SalesPerformanceEntity> {
    return try {
        manageRepo.distGrouponPerformance()
    } catch (e: Throwable) {
        ApiException.build(e).toResponse()
    }.apply {
        // apply runs on both the repository result and the caught-failure result, so this check
        // sees the code from either path.
        if (code == 987654322) {
            // 清空登录信息并跳转登录页
            Setting.name = ""
            Setting.nickName = ""
            Setting.pwd = ""
            Setting.token = ""
            Setting.headUrl = ""
            Setting.gradeCode = ""
            Setting.hasBind = false
            Setting.userInfo = UserEntity()
            Setting.userId = ""
            with(ActivityManager.getInstance().currentActivity()) {
                this?.startActivity(Intent(this, PhoneLoginActivity::class.java))
                this?.finishAffinity()
            }
            scope.cancel()
        }
    }
}
