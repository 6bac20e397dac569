/*
 * Immutable value holder for seven string fields of a payment signing result; equality compares
 * all seven.
 */
package com.mq.kiddo.partner.ui.member.bean

data class WxPaySignResultDTO(
    val nonceStr: String,
    val packageStr: String,
    val partnerId: String,
    val paySign: String,
    val prepayId: String,
    val signType: String,
    val timeStamp: String
)
