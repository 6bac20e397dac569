/*
 * Forwards a senior grade order submission to the member API. It makes the same call as
 * MemberCenterRepo.commitSeniorGradeOrder.
 */
package com.mq.kiddo.partner.ui.member.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.member.bean.CommitSeniorGradeOrderBean

class PayResultRepo {

    /**
     * 会员单资金购买
     */
    suspend fun commitSeniorGradeOrder(params: HashMap<String, Any>): ApiResult<CommitSeniorGradeOrderBean> {
        return RetrofitHelper.memberApi.commitSeniorGradeOrder(params)
    }
}
