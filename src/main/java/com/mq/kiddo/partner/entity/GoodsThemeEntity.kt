/*
 * Goods theme record with picture and jump fields, all defaulting to empty strings.
 */
package com.mq.kiddo.partner.entity

/**
 * 商品专题实体
 */
class GoodsThemeEntity {
    val id = ""
    val activityName = ""
    val description = ""
    val pictureUrl = ""
    val jumpType = ""
    val jumpParameter = ""
    val type = ""
}
