/*
 * Fetches the earnings profit through manageRepo as an ApiResult, converting any exception thrown
 * by the call into a result instead of rethrowing it. A result carrying the code checked below
 * triggers a logout: the stored Setting fields are reset, the login screen opens and the caller's
 * scope is cancelled.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.ProfitEarnEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun ManageViewModel.requireMyEarnProfit(
    scope: CoroutineScope,
): ApiResult<ProfitEarnEntity> {
    return try {
        manageRepo.myEarnProfit()
    } catch (e: Throwable) {
        ApiException.build(e).toResponse()
    }.apply {
        // Clear the stored login and go back to the login screen
        if (code == 987654322) {
            Setting.name = ""
            Setting.nickName = ""
            Setting.pwd = ""
            Setting.token = ""
            Setting.headUrl = ""
            Setting.gradeCode = ""
            Setting.hasBind = false
            Setting.userInfo = UserEntity()
            Setting.userId = ""
            // If no activity is current, navigation is skipped but the settings are still cleared
            // and the scope still cancelled; the login screen is started before finishAffinity so
            // the user lands on it once the earlier screens close.
            ActivityManager.getInstance().currentActivity()?.apply {
                startActivity(Intent(this, PhoneLoginActivity::class.java))
                finishAffinity()
            }
            scope.cancel()
        }
    }
}
