/*
 * Holds one refund list entry: refund and order ids, creation time, item, amount, buyer info and
 * two commissions that may be null.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class RefundListBean(
    val refundOrderId: String,
    val distSubOrderExtension: DistOrderExtension,
    val gmtCreate: Long,
    val orderId: String,
    val resources: String,
    val itemName: String,
    val amount: String,
    val userInfo: UserInfo,
    val promotionCommission: Double?,
    val kCommission: Double?
)
