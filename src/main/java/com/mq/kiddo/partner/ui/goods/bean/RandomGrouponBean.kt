/*
 * Holds an optional list of groupon entries and a total count kept as a string.
 */
package com.mq.kiddo.partner.ui.goods.bean

import com.mq.kiddo.partner.entity.GrouponEntity

data class RandomGrouponBean(
    val grouponInfoResList:List<GrouponEntity>?,
    val totalNum:String
)
