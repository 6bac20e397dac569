/*
 * Loads the home recommendation list for a timestamp from the view model's home repository and
 * returns the ApiResult after checking it for the expired-login code that forces a logout.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.HomeRecommendEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * 获取推荐列表
 */
internal suspend fun CoroutineScope.homeRecommendApiCall(model: HomeViewModel, timestamp: Long) : ApiResult<List<HomeRecommendEntity>>{
    val result = try {
        model.homeRepo.homeRecommend(timestamp)
    } catch (e: Throwable) {
        // Any Throwable becomes an error ApiResult from ApiException, so the caller receives a
        // result instead of the exception and the login check is skipped.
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
        // cancel() does not throw, so execution goes on and this result is still returned; the
        // receiver scope's job is marked cancelled.
        cancel()
    }
    return result
}
