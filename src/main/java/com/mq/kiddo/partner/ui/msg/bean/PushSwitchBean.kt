package com.mq.kiddo.partner.ui.msg.bean

/**
 * 消息推送开关
 */
data class PushSwitchBean(
    val profitPush: String,// 订单收益
    val customDynamicPush: String //自定义 app 消息弹出框

)
