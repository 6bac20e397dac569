/*
 * Holds sub-order prices, where pay and plain price are required and sale price is optional.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class DistSubOrderExtensionX(
    val payPrice: Double,
    val price: Double,
    val salePrice: Double?
)
