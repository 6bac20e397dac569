/*
 * Requests the page object stored under the key DIST_INVITATION through the home repository,
 * converting a thrown error into an error ApiResult via ApiException. On result code 987654322 it
 * resets the saved Setting account fields, starts phone login from the current activity if there
 * is one, and cancels the calling scope. The result is returned in both cases.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.app.Activity
import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.NormalPageEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.util.LinkedHashMap

internal suspend fun CoroutineScope.getJsonObjApiCall(model: HomeViewModel): ApiResult<NormalPageEntity> {
    val result = try {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["key"] = "DIST_INVITATION"
        model.homeRepo.getJsonObj(params)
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
            activity.finishAffinity()
        }
        // cancel() only marks the scope as cancelled, so the return below still runs, and the
        // caller's next suspension in that scope throws CancellationException.
        cancel()
    }
    return result
}
