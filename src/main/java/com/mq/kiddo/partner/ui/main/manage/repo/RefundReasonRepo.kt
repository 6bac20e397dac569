/*
 * Forwards a caller-built map to RetrofitHelper.manageApi.queryRefundReason and returns its result
 * unchanged.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

import java.util.HashMap

class RefundReasonRepo {

    suspend fun queryRefundReason(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.queryRefundReason(hashMap)
}
