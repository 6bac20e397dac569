/*
 * Checks whether an item's remind is set through goodsDetailRepo, in two forms. The one-argument
 * version switches to Dispatchers.IO and, on code 987654322, cancels its own withContext block.
 * The internal version runs on the caller's dispatcher and cancels the CoroutineScope it is given.
 * Both turn thrown errors into an error result, and on that code both clear the stored user in
 * Setting and open PhoneLoginActivity.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.app.Activity
import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

suspend fun GoodsDetailViewModel.queryItemPreHotRemindStatusApiCall(itemId: String): ApiResult<Boolean> {
    return withContext(Dispatchers.IO) {
        val data = try {
            goodsDetailRepo.queryItemPreHotRemindStatus(itemId)
        } catch (e: Throwable) {
            return@withContext ApiException.build(e).toResponse()
        }
        // Code 987654322: clear the stored user and go back to the login screen
        if (data.code == 987654322) {
            Setting.name = ""
            Setting.nickName = ""
            Setting.pwd = ""
            Setting.token = ""
            Setting.headUrl = ""
            Setting.gradeCode = ""
            Setting.hasBind = false
            Setting.userInfo = UserEntity()
            Setting.userId = ""
            var activity: Activity? = ActivityManager.getInstance().currentActivity()
            if (activity != null) {
                activity.startActivity(
                    Intent(
                        activity,
                        PhoneLoginActivity::class.java
                    )
                )
                activity.finishAffinity()
            }
            // Cancelling here ends the call as cancelled instead of giving back data.
            this@withContext.cancel()
        }
        data
    }
}

/**
 * This overload cancels the CoroutineScope passed in rather than a scope of its own, so on code
 * 987654322 all work in that scope is cancelled.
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
        // The safe call skips navigation when no activity is current.
        ActivityManager.instance.currentActivity()?.let { activity ->
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        // cancel() only marks the passed scope as cancelled and does not throw, so result is still
        // returned to the caller.
        coroutineScope.cancel()
    }
    return result
}
