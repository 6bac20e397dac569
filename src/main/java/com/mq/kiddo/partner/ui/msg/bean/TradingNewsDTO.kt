/*
 * Immutable record of an order event's item, order ids and commission amounts as strings; unlike
 * the other two message DTOs, its type is an Int.
 */
package com.mq.kiddo.partner.ui.msg.bean

data class TradingNewsDTO(
    val commission: String,
    val itemImgPath: String,
    val itemName: String,
    val orderId: String,
    val reduceCommission: String,
    val refundOrderId: String,
    val subOrderId: String,
    val type: Int
)
