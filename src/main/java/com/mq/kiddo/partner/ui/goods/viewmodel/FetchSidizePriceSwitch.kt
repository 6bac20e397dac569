/*
 * Fetches a SidizePriceSwitchBean through querySidizePriceSwitch on goodsDetailRepo on the IO
 * dispatcher and takes no arguments. Errors thrown by the call come back as an ApiResult built by
 * ApiException, not as exceptions.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent

import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.bean.SidizePriceSwitchBean
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

suspend fun GoodsDetailViewModel.fetchSidizePriceSwitch(): ApiResult<SidizePriceSwitchBean> = withContext(Dispatchers.IO) {
    val response = try {
        goodsDetailRepo.querySidizePriceSwitch()
    } catch (throwable: Throwable) {
        return@withContext ApiException.build(throwable).toResponse()
    }
    // Login fields are set to empty strings, false and a new UserEntity before any navigation, so
    // the reset holds even when there is no current activity.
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
        // After cancel() the block still reaches response, but withContext then ends in
        // cancellation.
        cancel()
    }
    response
}
