package com.mq.kiddo.partner.ui.main.manage.bean

//退款凭证图片
data class Resource(
    val path: String?
)
