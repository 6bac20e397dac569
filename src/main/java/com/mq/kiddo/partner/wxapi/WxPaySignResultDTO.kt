/*
 * Immutable holder for the eight string fields of a pay sign result.
 */
package com.mq.kiddo.partner.wxapi

data class WxPaySignResultDTO(
    val appId: String,
    val nonceStr: String,
    val packageStr: String,
    val partnerId: String,
    val prepayId: String,
    val paySign: String,
    val timeStamp: String,
    val signType: String
)
