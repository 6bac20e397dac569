package com.mq.kiddo.partner.ui.msg.bean

/**
 *
 * @Package:        com.mq.kiddo.partner.ui.msg.bean
 * @ClassName:      AccountNotificationDTO.kt
 * @Description:     账户通知
 */
data class AccountNotificationDTO
    (val userId: String,
     val date: Long,
     val type: String,
     val result: String,
     val refuseReason: String="" )
