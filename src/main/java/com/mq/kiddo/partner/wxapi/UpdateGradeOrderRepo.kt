/*
 * Packs the order id, pay channel type and app id type into a map and sends it through the member
 * API's paySeniorGrade call.
 */
package com.mq.kiddo.partner.wxapi

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.network.RetrofitHelper

class UpdateGradeOrderRepo {
    suspend fun getPaySign(orderId: String, payChannelType: Int, appIdType: Int): ApiResult<PaySignData> {
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["payChannelType"] = payChannelType
        map["appIdType"] = appIdType
        return RetrofitHelper.getMemberApi().paySeniorGrade(map)
    }

}
