/*
 * Passes the caller's params map to manageRepo.getJsonObj and returns an ApiResult of
 * RewardH5Bean, turning any thrown error into a result instead of letting it propagate.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.bean.RewardH5Bean
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun ManageViewModel.getJsonObjApiCall(
    scope: CoroutineScope,
    params: java.util.HashMap<String, Any>
): ApiResult<RewardH5Bean> {
    return try {
        manageRepo.getJsonObj(params)
    } catch (e: Throwable) {
        ApiException.build(e).toResponse()
    }.apply {
        // On code 987654322, every login field in Setting is blanked, hasBind becomes false and
        // userInfo a fresh UserEntity before navigation, so the login screen starts with nothing
        // stored.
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
            // The result is still returned, but coroutines in the passed scope are cancelled, so
            // the caller's later suspending work there does not complete normally.
            scope.cancel()
        }
    }
}
