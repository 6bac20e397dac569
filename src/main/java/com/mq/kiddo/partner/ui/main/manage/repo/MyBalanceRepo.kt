/*
 * Passes the balance query and two flow queries straight to RetrofitHelper.manageApi; the flow
 * queries take a caller-built request map.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

/*
 * 我的余额
 */
class MyBalanceRepo {
    suspend fun queryMyBalance() = RetrofitHelper.manageApi.queryMyBalance()

    suspend fun queryDisAccountFlowCondition(map: Map<String, Any?>) =
        RetrofitHelper.manageApi.queryDisAccountFlowCondition(map)

    suspend fun cycleCardFlowList(map: Map<String, Any?>) =
        RetrofitHelper.manageApi.cycleCardFlowList(map)
}
