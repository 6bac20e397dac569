/*
 * Loads profit figures for the dimension passed in dimTyp through manageRepo.myProfit and turns
 * any exception from that call into an ApiResult rather than propagating it. Results with the code
 * tested below force the same logout as the other calls in this package.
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

suspend fun ManageViewModel.requireMyProfit(
    scope: CoroutineScope,
    dimTyp: String
): ApiResult<ProfitEntity> {
    return try {
        manageRepo.myProfit(dimTyp)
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
            // userInfo is given a fresh default UserEntity rather than null.
            Setting.userInfo = UserEntity()
            Setting.userId = ""
            ActivityManager.getInstance().currentActivity()?.apply {
                startActivity(Intent(this, PhoneLoginActivity::class.java))
                finishAffinity()
            }
            // apply still hands the result back after this, but coroutines in the passed scope are
            // cancelled and stop at their next suspension point.
            scope.cancel()
        }
    }
}
