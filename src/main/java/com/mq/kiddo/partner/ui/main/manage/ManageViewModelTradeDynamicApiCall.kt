/*
 * Requests trade dynamics from manageRepo and returns them as an ApiResult of TradeDynamicEntity,
 * with failures converted into results. For code 987654322 it wipes the login state in Setting,
 * opens the login page, finishes the current task's activities and cancels the caller's scope.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.TradeDynamicEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun ManageViewModel.tradeDynamicApiCall(scope: CoroutineScope): ApiResult<TradeDynamicEntity> {
    return try {
        manageRepo.tradeDynamic()
    } catch (e: Throwable) {
        // Each Throwable is converted here, so callers never receive an exception from the
        // repository call itself.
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
            with(ActivityManager.getInstance().currentActivity()) {
                this?.startActivity(Intent(this, PhoneLoginActivity::class.java))
                this?.finishAffinity()
            }
            // Cancelling stops other work the caller launched in this scope, not only this
            // request.
            scope.cancel()
        }
    }
}
