/*
 * Pairs a groupon id with its order and groupon data, either possibly null.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponItemEntity(val orderDTO: GrouponOrderDTO?, val grouponDTO: GrouponDTO?, val grouponId: String)
