package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Same flow as the other calls: failures become an error ApiResult, and the session-expired code
 * clears the login.
 */
internal suspend fun GoodsDetailViewModel.queryItemPreHotRemindStatusApiCall(
    coroutineScope: CoroutineScope,
    itemId: String
): ApiResult<Boolean> {
    val result = try {
        goodsDetailRepo.queryItemPreHotRemindStatus(
            itemId
        )
    } catch (e: Throwable) {
        // Returns early, so the session check below only sees results the repository actually
        // produced.
        return ApiException.build(e).toResponse()
    }
    // Session no longer valid: clear the stored login and send the user to the login screen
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
        // finishAffinity runs after startActivity so the login screen survives while the old
        // task's activities close.
        ActivityManager.instance.currentActivity()?.let { activity ->
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        // Cancels the whole scope passed in, not only this call.
        coroutineScope.cancel()
    }
    return result
}
