/*
 * Passes a caller-built map to RetrofitHelper.manageApi.queryDistOrders and returns its result.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

import java.util.HashMap

class OrderCenterRepo {
    suspend fun queryDistOrders(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.queryDistOrders(hashMap)
}
