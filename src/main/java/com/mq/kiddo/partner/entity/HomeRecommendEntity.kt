/*
 * Serializable home recommendation holding metadata strings, referenced item ids and the goods
 * list.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 首页推荐实体
 */
class HomeRecommendEntity : Serializable {
    val id = "" //推荐id
    val gmtCreate = "" //创建时间
    val operatorUser = ""
    val gmtModified = ""
    val typeValue = ""
    val recommendDate = ""
    val recommendName = "" //推荐名
    val type = "" //类型
    val recommendUrl = "" //图片Url
    /**
     * Starts as an empty list rather than null, as does itemDTOS below.
     */
    val itemIds = mutableListOf<String>() //itemIds

    //推荐的商品列表
    val itemDTOS = mutableListOf<GoodsEntity>()
}
