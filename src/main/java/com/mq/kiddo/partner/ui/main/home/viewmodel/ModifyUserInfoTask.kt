/*
 * Saves the user's edited profile on the server, running the request and the expired-login
 * handling on Dispatchers.IO. On a 200 response, the cached Setting.userInfo gets the new real
 * name and nickname, and modifyInfoResult is set to true. Any other code, including errors
 * converted by ApiException, shows the response message as a short toast.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

internal suspend fun HomeViewModel.modifyUserInfoTask(user: UserEntity) {
    val rst = withContext<ApiResult<String>>(Dispatchers.IO) {
        val result = try {
            userRepo.modifyInfo(user)
        } catch (e: Throwable) {
            return@withContext ApiException.build(e).toResponse()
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
        result
    }
    // This check runs after withContext returns, back on the caller's dispatcher rather than IO.
    if (rst.code == 200) {
        // Only realName and nickName are copied from user. Assigning the patched object back to
        // the property makes its setter run.
        Setting.userInfo = Setting.userInfo.apply {
            realName = user.realName
            nickName = user.nickName
        }
        modifyInfoResult.value = true
    } else ToastUtil.showShortToast(rst.message)
}
