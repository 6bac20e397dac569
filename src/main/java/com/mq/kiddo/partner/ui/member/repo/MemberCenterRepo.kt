/*
 * Thin suspend wrappers over the member API for the member center: upgrade purchase needs,
 * distribution user info, senior grade order submission and the offline remittance lookup. Callers
 * build the parameter maps, and results pass back unchanged.
 */
package com.mq.kiddo.partner.ui.member.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.member.bean.CommitSeniorGradeOrderBean
import com.mq.kiddo.partner.ui.member.bean.DistUserInfoBean
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean
import com.mq.kiddo.partner.ui.member.bean.UpdateNeedBean

class MemberCenterRepo {
    suspend fun upGradeNeedBuy(params: HashMap<String, Any>): ApiResult<UpdateNeedBean> {
        return RetrofitHelper.memberApi.upGradeNeedBuy(params)
    }

    suspend fun getDistUserInfo(): ApiResult<DistUserInfoBean> {
        return RetrofitHelper.memberApi.getDistUserInfo()
    }

    suspend fun commitSeniorGradeOrder(params: HashMap<String, Any>): ApiResult<CommitSeniorGradeOrderBean> {
        return RetrofitHelper.memberApi.commitSeniorGradeOrder(params)
    }

    suspend fun queryOfflineRemit(payType: String): ApiResult<QueryOfflineRemitBean> {
        // Callers pass only the pay type. It is wrapped here into a one-entry map because the API
        // call takes a map.
        val map = HashMap<String, Any>().apply {
            put("payType", payType)
        }
        return RetrofitHelper.memberApi.queryOfflineRemit(map)
    }
}
