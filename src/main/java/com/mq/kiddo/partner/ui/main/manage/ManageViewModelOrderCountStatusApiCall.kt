/*
 * Loads order counts by status from manageRepo and wraps either the response or any thrown error
 * as an ApiResult of OrderCountEntity. If the code is 987654322, Setting's login data is cleared,
 * the login page is launched from the current activity, and the given scope is cancelled.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.OrderCountEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun ManageViewModel.orderCountStatusApiCall(scope: CoroutineScope): ApiResult<OrderCountEntity> {
    return try {
        manageRepo.orderCountStatus()
    } catch (e: Throwable) {
        ApiException.build(e).toResponse()
    }.apply {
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
            // currentActivity() may be null; then both calls are skipped, yet Setting is still
            // cleared and the scope still cancelled.
            with(ActivityManager.getInstance().currentActivity()) {
                this?.startActivity(Intent(this, PhoneLoginActivity::class.java))
                // finishAffinity runs after startActivity, closing the current activity and those
                // below it in its task so the user cannot go back to the cleared screens.
                this?.finishAffinity()
            }
            scope.cancel()
        }
    }
}
