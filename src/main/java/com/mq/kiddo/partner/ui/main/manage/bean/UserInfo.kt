package com.mq.kiddo.partner.ui.main.manage.bean

//退款管理列表--订单用户信息
data class UserInfo(
    val mobile: String?,
    val nickName: String?,
    val agentName: String,
    val gradeCode: Int
)
