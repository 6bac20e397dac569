/*
 * Requests the profit overview from manageRepo and returns it as ApiResult<ProfitOverviewEntity>,
 * with exceptions from the request turned into an error result through ApiException. On the logout
 * code it blanks the stored credentials and profile fields, sets hasBind to false, replaces the
 * visible screens with PhoneLoginActivity and cancels the supplied scope.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.ProfitOverviewEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun com.mq.kiddo.partner.ui.main.manage.ManageViewModel.requireMyProfitOverview(scope: CoroutineScope
): ApiResult<ProfitOverviewEntity> {
    return try {
        manageRepo.myProfitOverview()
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
            // A null current activity skips only the navigation, because the stored fields are
            // already cleared at this point.
            ActivityManager.getInstance().currentActivity()?.apply {
                startActivity(Intent(this, PhoneLoginActivity::class.java))
                finishAffinity()
            }
            scope.cancel()
        }
    }
}
