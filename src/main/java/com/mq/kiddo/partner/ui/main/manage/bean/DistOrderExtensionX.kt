/*
 * Holds order amounts where every price or discount may be null, while tradeCompleteTime is always
 * a non-null string.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class DistOrderExtensionX(
    val deliveryFee: Double?,
    val discount: Double?,
    val totalDiscount: Double?,
    val itemPrice: Double?,
    val payPrice: Double?,
    val refundAmount: Double?,
    val taxPrice: Double?,
    val tradeCompleteTime: String
)
