/*
 * Immutable record of one user's profile and grade fields, with gender and gradeCode stored as
 * plain integers.
 */
package com.mq.kiddo.partner.ui.member.bean

data class DistUserInfoBean(
    val agentName: String,
    val birthday: String,
    val distUserId: Int,
    val gender: Int,
    val gradeCode: Int,
    val headPicUrl: String,
    val invitationCode: String,
    val mobile: String,
    val nickName: String
)
