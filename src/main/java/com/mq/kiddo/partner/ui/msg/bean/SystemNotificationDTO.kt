/*
 * Immutable holder of one notification's article id, article image path, refusal reason and type
 * string.
 */
package com.mq.kiddo.partner.ui.msg.bean

data class SystemNotificationDTO(
    val articleId: String,
    val articleImgPath: String,
    val refuseReason: String,
    val type: String
)
