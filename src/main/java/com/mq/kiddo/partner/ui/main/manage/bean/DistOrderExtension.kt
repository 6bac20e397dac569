/*
 * Holds order money values, where delivery fee and tax price may be null.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class DistOrderExtension(
    val payPrice: Double,
    val price: Double,
    val deliveryFee: Double?,
    val taxPrice: Double?,
    val tradeCompleteTime: String
)
