/*
 * Requests a share code for an id and type from goodsDetailRepo on the IO dispatcher and returns
 * it as an ApiResult. A thrown failure comes back as a result rather than an exception. When the
 * response carries the session code, the saved login fields are reset, the app opens
 * PhoneLoginActivity, and the scope is cancelled.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent

import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

suspend fun GoodsDetailViewModel.fetchShareQrcode(
    id: String,
    type: String
): ApiResult<String> = withContext(Dispatchers.IO) {
    val response = try {
        goodsDetailRepo.generateShareCode(id, type)
    } catch (throwable: Throwable) {
        return@withContext ApiException.build(throwable).toResponse()
    }
    if (response.code == 987654322) { //清除登录信息并返回登录页
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        ActivityManager.getInstance().apply {
            this.currentActivity()?.run {
                startActivity(Intent(this,PhoneLoginActivity::class.java))
                finishAffinity()
            }
        }
        // Cancelling this withContext scope makes the call end in cancellation, so the response
        // below is not handed back normally.
        cancel()
    }
    response
}
