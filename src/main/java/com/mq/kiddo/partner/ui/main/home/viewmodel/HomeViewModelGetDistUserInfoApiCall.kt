/*
 * Loads the user profile from the home view model's repository and returns it as an ApiResult,
 * turning any thrown error into an error result through ApiException instead of letting it
 * propagate. A reply with code 987654322 clears the saved Setting login fields and opens phone
 * login before that reply is returned.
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

/************************
# @Description 获取用户资料接口
*************************/
internal suspend fun CoroutineScope.getDistUserInfoApiCall(model: HomeViewModel): ApiResult<UserEntity> {
    val result = try {
        model.homeRepo.getDistUserInfo()
    } catch (t: Throwable) {
        return ApiException.build(t).toResponse()
    }
    if (result.code == 987654322) {
        //账号过期或者token过期，退出登录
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
            // This finishes the current activity and the activities below it in its task, so going
            // back from login does not return to the old screens.
            activity.finishAffinity()
        }
        cancel()
    }
    return result
}
