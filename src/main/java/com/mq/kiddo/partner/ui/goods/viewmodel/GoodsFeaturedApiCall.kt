/*
 * Fetches the featured entries for one goods id from goodsDetailRepo and returns the ApiResult
 * unchanged, unless its code matches the check below. In that case the stored login state is
 * cleared, the user is routed to PhoneLoginActivity and the caller's scope is cancelled.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.GoodsFeaturedEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal suspend fun GoodsDetailViewModel.goodsFeaturedApiCall(
    coroutineScope: CoroutineScope,
    goodsId: String
): ApiResult<List<GoodsFeaturedEntity>> {
    val result = try {
        goodsDetailRepo.goodsFeatured(goodsId)
    } catch (e: Throwable) {
        // Any Throwable, not only Exception, returns early as an error result built by
        // ApiException, so the session check below is skipped.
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
            activity.finishAffinity()
        }
        // Only the passed-in scope is cancelled, and the result is still returned to the caller
        // afterward.
        coroutineScope.cancel()
    }
    return result
}
