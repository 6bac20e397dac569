/*
 * Asks the goods detail repository held by the home view model to generate a share code for an
 * item id and type, and returns the code string as an ApiResult. Exceptions become an error result
 * through ApiException. A 987654322 code blanks the saved Setting login data, opens phone login
 * and cancels the calling scope.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.app.Activity
import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal suspend fun CoroutineScope.getShareCodeApiCall(
    model: HomeViewModel,
    id: String,
    type: String
): ApiResult<String> {
    val result = try {
        model.goodsDetailRepo.generateShareCode(id, type)
    } catch (t: Throwable) {
        return ApiException.build(t).toResponse()
    }
    if (result.code == 987654322) {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        val activity: Activity? = ActivityManager.instance.currentActivity()
        // With no current activity, there is nothing to start login from, so only the saved data
        // is cleared.
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        cancel()
    }
    return result
}
