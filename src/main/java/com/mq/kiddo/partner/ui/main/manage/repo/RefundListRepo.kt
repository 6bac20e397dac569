/*
 * Forwards a caller-built map to RetrofitHelper.manageApi.queryRefundSubOrders and returns its
 * result unchanged.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

import java.util.HashMap

class RefundListRepo {

    suspend fun queryRefundSubOrders(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.queryRefundSubOrders(hashMap)
}
