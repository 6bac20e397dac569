/*
 * Forwards an offline remittance record update straight to the member API and returns its
 * ApiResult unchanged.
 */
package com.mq.kiddo.partner.ui.member.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.network.RetrofitHelper

/**
 * 审计接口
 */
class AuditRepo {
    suspend fun updateOfflineRemitRecord(params: HashMap<String, Any>): ApiResult<Any> {
        return RetrofitHelper.memberApi.updateOfflineRemitRecord(params)
    }
}
