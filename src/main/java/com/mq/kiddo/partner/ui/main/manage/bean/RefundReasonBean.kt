package com.mq.kiddo.partner.ui.main.manage.bean

//退款进度
data class RefundReasonBean(
    val content: String,
    val refundExplain: String,
    val refundOrderId: String,
    val resourceList: List<Resource>?,
    val status: Int,
    val type: Int
)
