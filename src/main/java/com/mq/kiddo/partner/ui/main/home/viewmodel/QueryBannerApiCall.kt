/*
 * Queries banners from the view model's home repository with the fixed argument "2" and returns
 * the ApiResult list. Thrown errors come back as an error result from ApiException rather than as
 * an exception. The expired-login code clears the stored credentials and profile in Setting, opens
 * PhoneLoginActivity if an activity is current, and cancels the receiving scope. The result is
 * still returned afterwards.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Banner
 */
internal suspend fun CoroutineScope.queryBannerApiCall(model: HomeViewModel) : ApiResult<List<BannerEntity>>{
    val result = try {
        model.homeRepo.queryBanner("2")
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    // 登录失效：清除本地登录信息并跳转登录页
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
        val activity = ActivityManager.instance.currentActivity()
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        cancel()
    }
    return result
}
