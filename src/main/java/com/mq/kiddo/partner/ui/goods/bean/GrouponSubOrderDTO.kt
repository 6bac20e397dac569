/*
 * Immutable line of a groupon order: item, SKU details, amount, status, creation time and optional
 * price extension.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponSubOrderDTO(
    val itemId: String,
    val itemName: String,
    val skuResources: String,
    val skuSpecification: String,
    val amount: Int,
    val status: String,
    val gmtCreate: Long,
    val extension: OrderExtension?
)
