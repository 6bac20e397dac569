/*
 * Describes one sub-order line with its count, name, optional specification and nested price.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class DistSubOrder(
    val amount: Int,
    val itemName: String,
    val resources: String,
    val specification: String?,
    val distSubOrderExtension: DistSubOrderExtension
)
