/*
 * Member API calls for the transfer flow: fetching a token, loading arrival config for a pay type,
 * and submitting a manual transfer request with caller-built parameters.
 */
package com.mq.kiddo.partner.ui.member.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.member.bean.QueryArrivalInfoConfig
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean

class TransferRepo {
    suspend fun querySksToken(): ApiResult<QuerySksTokenBean> {
        return RetrofitHelper.memberApi.queryToken()
    }

    suspend fun queryArrivalInfoConfig(payType: String): ApiResult<QueryArrivalInfoConfig> {
        // As in MemberCenterRepo.queryOfflineRemit, the single pay type is wrapped into a
        // one-entry map under the payType key.
        val map = HashMap<String, Any>().apply {
            put("payType", payType)
        }
        return RetrofitHelper.memberApi.queryArrivalInfoConfig(map)
    }

    //用户上传转账凭证，完成打款到公司账户。
    suspend fun manualTransferRequest(params: HashMap<String, Any>): ApiResult<Any> {
        return RetrofitHelper.memberApi.manualTransferRequest(params)
    }


}
