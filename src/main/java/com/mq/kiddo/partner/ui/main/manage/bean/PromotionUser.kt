/*
 * Describes one promotion user; gradeCode is a String here, unlike the Int in PUserInfo.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class PromotionUser(
    val agentName: String,
    val gradeCode: String,
    val mobile: String,
    val nickName: String?,
    val promotionUserName: String,
    val distUserId: String?
)
