package com.mq.kiddo.partner.entity

//意向客户
data class IntentionUserEntity(
    val distUserId: String = "",
    val mobile: String = "",
    val nickname: String = "",
    val headPicUrl: String = "",
    val realName: String = "",
    val gmtCreate: Long = 0,
    val hadBuy: Boolean = false
)
