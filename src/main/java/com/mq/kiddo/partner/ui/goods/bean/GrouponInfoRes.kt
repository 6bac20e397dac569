/*
 * Immutable holder of six string fields describing a groupon and its user.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponInfoRes(
    val grouponId: String,
    val headPicUrl: String,
    val limitNum: String,
    val nickName: String,
    val templateId: String,
    val userId: String
)
