/*
 * Asks goodsDetailRepo for a short link to pageUrl titled pageTitle, runs on Dispatchers.IO and
 * returns an ApiResult. It uses the same guard as the other fetches: exceptions are turned into a
 * result, and the session code wipes the login fields in Setting and opens PhoneLoginActivity.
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

suspend fun GoodsDetailViewModel.fetchShortLink(
    pageUrl: String,
    pageTitle: String
): ApiResult<String> = withContext(Dispatchers.IO) {
    val response = try {
        goodsDetailRepo.generateShortLink(pageUrl, pageTitle)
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
            // With no current activity, Setting is still cleared but the screen does not change.
            // finishAffinity closes the current activity and the ones below it in its task that
            // share its affinity.
            this.currentActivity()?.run {
                startActivity(Intent(this,PhoneLoginActivity::class.java))
                finishAffinity()
            }
        }
        cancel()
    }
    response
}
