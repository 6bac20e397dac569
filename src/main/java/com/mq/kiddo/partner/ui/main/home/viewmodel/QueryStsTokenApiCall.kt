package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.app.Activity
import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Api call for querySksToken */
suspend fun HomeViewModel.queryStsTokenApiCall(scope: CoroutineScope): ApiResult<QuerySksTokenBean> {
    val result: ApiResult<QuerySksTokenBean> = try {
        // Exceptions never escape: they are built into an error result and returned early.
        transferRepo.querySksToken()
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    // Session expired: clear the stored login and go back to the login screen
    if (result.code == 987654322) {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        // Every stored user field is reset, and userInfo gets a fresh empty UserEntity so later
        // reads of it do not see null.
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        val activity: Activity? = ActivityManager.getInstance().currentActivity()
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            // The login activity is started before finishAffinity, so the task keeps one screen
            // open.
            activity.finishAffinity()
        }
        // The result is still returned after cancel; code in a cancelled scope stops at its next
        // suspension point.
        scope.cancel()
    }
    return result
}
