/*
 * Asks the goods detail repository to make a short link for a page URL and title, and returns the
 * link string as an ApiResult. Any thrown error is converted to an error result with ApiException.
 * When the reply code is 987654322, the saved Setting account data is blanked and Setting.userInfo
 * gets a fresh UserEntity. The phone login screen then opens if an activity is current, and the
 * calling scope is cancelled.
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

internal suspend fun CoroutineScope.getShortLinkApiCall(
    model: HomeViewModel,
    pageUrl: String,
    pageTitle: String
): ApiResult<String> {
    val result = try {
        model.goodsDetailRepo.generateShortLink(pageUrl, pageTitle)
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
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            activity.finishAffinity()
        }
        cancel()
    }
    return result
}
