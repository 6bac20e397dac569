/*
 * Retrieves invited-user dynamics from manageRepo as an ApiResult of InvitedUserEntity, mapping
 * any exception to a result. Code 987654322 triggers clearing of the stored login fields, a jump
 * to the login page from the current activity, and cancellation of the passed scope.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.InvitedUserEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun ManageViewModel.userInviteDynamicApiCall(scope: CoroutineScope): ApiResult<InvitedUserEntity> {
    return try {
        manageRepo.userInviteDynamic()
    } catch (e: Throwable) {
        ApiException.build(e).toResponse()
    }.apply {
        // The check reads code from whichever result the try or catch produced.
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
            // Without a current activity no screen is opened, but the cleared settings and scope
            // cancellation still take effect.
            with(ActivityManager.getInstance().currentActivity()) {
                this?.startActivity(Intent(this, PhoneLoginActivity::class.java))
                this?.finishAffinity()
            }
            scope.cancel()
        }
    }
}
