/*
 * Holds one order record as immutable values: ids, status codes, creation time, sub-orders,
 * related user details and commission amounts.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

/**
 * Only the last four commission amounts are nullable; every other field must be non-null at
 * construction, and equality compares all fields.
 */
data class OrderListBean(
    val buyerId: String,
    val commission: Double,
    val distOrderExtension: DistOrderExtension,
    val distSubOrderList: List<DistSubOrder>,
    val gmtCreate: Long,
    val orderId: String,
    val refundOrderId: String,
    val orderStatus: Int,
    val pUserInfo: PUserInfo,
    val payTime: String,
    val status: Int,
    val type: Int,
    val userInfo: UserInfo,
    val promotionUserInfo: UserInfo,
    val promotionUserInfoThree: UserInfo,
    val promotionCommission: Double?,
    val kCommission: Double?,
    val doubleCommission: Double?,
    val cycleCommission: Double?,
)
