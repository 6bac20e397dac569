/*
 * Groups member and goods API calls for the edit pay page: order submission, the offline
 * remittance lookup, the share QR code and the goods detail. Each call returns the service's
 * ApiResult untouched.
 */
package com.mq.kiddo.partner.ui.member.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.member.bean.CommitSeniorGradeOrderBean
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean

/**
 * 编辑支付页
 */
class UpdateRepo {
    suspend fun commitSeniorGradeOrder(params: HashMap<String, Any>): ApiResult<CommitSeniorGradeOrderBean> {
        return RetrofitHelper.memberApi.commitSeniorGradeOrder(params)
    }

    suspend fun queryOfflineRemit(): ApiResult<QueryOfflineRemitBean> {
        // Sends no parameters, unlike MemberCenterRepo.queryOfflineRemit, which passes a payType
        // map.
        return RetrofitHelper.memberApi.queryOfflineRemit()
    }

    suspend fun getShareQRCode(params: HashMap<String, Any>): ApiResult<String> {
        return RetrofitHelper.memberApi.getShareQRCode(params)
    }

    suspend fun getGoodsDetail(params: HashMap<String, String>): ApiResult<GoodsEntity> {
        return RetrofitHelper.goodsApi.getGoodsDetail(params)
    }
}
