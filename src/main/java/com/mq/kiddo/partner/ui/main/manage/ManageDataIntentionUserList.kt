/*
 * Fetches the intention user list for the stored user through the view model's repository and
 * returns it as an ApiResult. A thrown error becomes an error result. One specific response code
 * also clears the saved login state and sends the user to phone login.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 *用户 -- 邀请热度概览 --意向用户列表
 */
suspend fun CoroutineScope.manageDataIntentionUserList(viewModel: ManageViewModel): ApiResult<ArrayList<IntentionUserEntity>> {
    val response = try {
        // Passes the fixed arguments 1 and 10 along with the stored user's distUserId.
        viewModel.manageRepo.queryIntentionUserList(Setting.userInfo.distUserId,1,10)
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    // The response is still returned after this block runs.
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
        currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
        currentActivity?.finishAffinity()
        cancel()
    }
    return response
}
