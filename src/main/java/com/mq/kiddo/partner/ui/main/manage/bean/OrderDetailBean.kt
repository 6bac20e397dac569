/*
 * Holds one order's detail: buyer, two status codes, a mutable list of sub-order lines, and
 * nullable commission totals.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

/**
 * The two times have different types: gmtCreate is a nullable Long, while payTime is a non-null
 * String.
 */
data class OrderDetailBean(
    val buyerId: String,
    val distOrderExtension: DistOrderExtensionX?,
    val distSubOrderList: MutableList<DistSubOrderX>,
    val gmtCreate: Long?,
    val kCommission: Double?,
    val doubleCommission: Double?,// 双佣
    val cycleCommission: Double?,// 周期购佣金
    val orderId: String,
    val orderStatus: Int,
    val payTime: String,
    val promotionCommission: Double?,
    val promotionDetailList: List<PromotionDetail>?,
    val status: Int,
    val sourceType: Int,
    val userInfo: PromotionUser?
)
