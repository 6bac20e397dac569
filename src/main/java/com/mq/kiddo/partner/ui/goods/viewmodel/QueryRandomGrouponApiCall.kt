/*
 * Asks goodsDetailRepo for a random groupon matching a template id and goods id, and turns any
 * thrown error into an error ApiResult. A reply with the code checked below logs the user out: the
 * Setting fields are reset, PhoneLoginActivity opens and the caller's scope is cancelled, while
 * the result is still returned.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.GrouponListEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal suspend fun GoodsDetailViewModel.queryRandomGrouponApiCall(
    coroutineScope: CoroutineScope,
    templateId: String,
    goodsId: String
): ApiResult<GrouponListEntity> {
    val result = try {
        goodsDetailRepo.queryRandomGroupon(
            templateId,
            goodsId
        )
    } catch (e: Throwable) {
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
        ActivityManager.instance.currentActivity()?.let { activity ->
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            // finishAffinity closes this activity and the activities below it in its task that
            // share its affinity, so Back cannot return to them.
            activity.finishAffinity()
        }
        coroutineScope.cancel()
    }
    return result
}
