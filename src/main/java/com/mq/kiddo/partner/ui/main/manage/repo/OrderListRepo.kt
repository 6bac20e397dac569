/*
 * Makes the same call as OrderCenterRepo, forwarding the caller's map to
 * RetrofitHelper.manageApi.queryDistOrders unchanged.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

import java.util.HashMap

class OrderListRepo {

    suspend fun queryDistOrders(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.queryDistOrders(hashMap)
}
