/*
 * Immutable record of an amount with account, bank and card details, an audit time limit and a
 * remark.
 */
package com.mq.kiddo.partner.ui.member.bean

data class QueryArrivalInfoConfig(
    val accountName: String,
    val amount: Double,
    val auditTimeLimit: String,
    val bankName: String,
    val cardNumber: String,
    val remark: String
)
