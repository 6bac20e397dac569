/*
 * Immutable record of one message's order, buyer, item and commission values, compared by all
 * fields.
 */
package com.mq.kiddo.partner.ui.msg.bean

/**
 * Every property is a non-null val, so each value must be supplied at construction.
 */
data class MsgContentBean(
    val buyerId: Int,
    val commission: Double,
    val reduceCommission: Double,
    val distUserId: Int,
    val itemImgPath: String,
    val itemName: String,
    val nickName: String,
    val orderId: String,
    val subOrderId: String,
    val type: Int
)
