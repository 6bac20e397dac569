/*
 * Immutable record linking an item to its order, sub-order, refund and delivery ids, with a String
 * type.
 */
package com.mq.kiddo.partner.ui.msg.bean

data class TransactionLogisticsDTO(
    val deliveryOrderId: String,
    val itemImgPath: String,
    val itemName: String,
    val orderId: String,
    val refundOrderId: String,
    val subOrderId: String,
    val type: String
)
