/*
 * Data record combining prices and item and order identifiers with three nullable nested objects:
 * grouponDTO, grouponTemplateDTO and priceMap.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponDetailBean(
    val actuallyPrice: Double,
    val grouponDTO: GrouponDTO?,
    val grouponTemplateDTO: GrouponTemplateDTO?,
    val itemId: String,
    val itemName: String,
    val itemPicUrl: String,
    val markPrice: Double,
    val orderId: String,
    val priceMap: PriceMap?
)
