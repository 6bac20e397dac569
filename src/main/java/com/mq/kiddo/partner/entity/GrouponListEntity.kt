/*
 * One page of groupon records plus total count; the list may be null.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 拼团列表实体
 */
class GrouponListEntity : Serializable {
    val grouponInfoResList: MutableList<GrouponEntity>? = null //集合
    val totalNum = 0 //总数
}
