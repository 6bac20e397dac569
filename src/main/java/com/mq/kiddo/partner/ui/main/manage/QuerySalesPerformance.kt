/*
 * Fetches sales performance for a given distUserId, sale type and time type from the repository.
 * It returns the ApiResult unchanged unless an exception occurs, which is mapped to an error
 * result.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.entity.SalesPerformanceEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 *获取指定代理商在不同时间段的业绩
 */
suspend fun CoroutineScope.querySalesPerformance(viewModel: ManageViewModel, saleType: String,type: String,distUserId: String): ApiResult<SalesPerformanceEntity> {
    val response = try {
        // Arguments are forwarded in the same order they are received.
        viewModel.manageRepo.querySalesPerformance(saleType,type,distUserId)
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    // Matching this code clears stored credentials and user info, opens phone login if an activity
    // is current, and cancels the calling scope.
    if (response.code == 987654322) {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        val currentActivity = ActivityManager.getInstance().currentActivity()
        currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
        currentActivity?.finishAffinity()
        cancel()
    }
    return response
}
