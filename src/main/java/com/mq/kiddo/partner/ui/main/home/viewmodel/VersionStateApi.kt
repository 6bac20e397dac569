/*
 * Fetches the latest version state through model.homeRepo and returns it as an ApiResult of
 * VersionBean, mapping a thrown error to an ApiException error result. On code 987654322 it resets
 * the stored login fields in Setting, opens PhoneLoginActivity and cancels the scope before
 * returning.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.entity.VersionBean
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * 获取最新版本信息
 *
 */
suspend fun CoroutineScope.versionStateApi(model: HomeViewModel): ApiResult<VersionBean> {
    val result = try {
        model.homeRepo.versionState()
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    if (result.code == 987654322){
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""

        ActivityManager.getInstance().currentActivity()?.let { activity ->
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        // Cancelling does not stop this function, and result is still returned. The caller's next
        // cancellable suspension throws CancellationException.
        cancel()
    }
    return result
}
