/*
 * Immutable value pairing an order id with its price; equality compares both.
 */
package com.mq.kiddo.partner.ui.member.bean

data class CommitSeniorGradeOrderBean(
    val orderId: String,
    val price: Double
)
