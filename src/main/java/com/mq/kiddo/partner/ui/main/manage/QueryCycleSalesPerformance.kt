/*
 * Queries recent sales performance for the given type through the view model's repository,
 * returning either its ApiResult or one built from a caught throwable. When the response carries
 * the checked code, the stored login fields are reset before returning.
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
 *我的近期业绩
 */
suspend fun CoroutineScope.queryCycleSalesPerformance(viewModel: ManageViewModel, type: String): ApiResult<SalesPerformanceEntity> {
    // type is forwarded unchanged, with no check made here.
    val response = try {
        viewModel.manageRepo.queryCycleSalesPerformance(type)
    } catch (e: Throwable) {
        return ApiException.build(e).toResponse()
    }
    if (response.code == 987654322) {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        // userInfo is replaced with a fresh UserEntity rather than cleared field by field.
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        val currentActivity = ActivityManager.getInstance().currentActivity()
        currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
        currentActivity?.finishAffinity()
        cancel()
    }
    return response
}
