package com.mq.kiddo.partner.entity

class LoginEntity {
    val userId = ""
    val nick = "" //昵称
    val accessToken = "" //token
    val username = "" //用户名
    val invitationCode = "" //邀请码
    /**
     * gradeCode defaults to "-1" rather than to an empty string, unlike every other field here.
     */
    val gradeCode = "-1" //等级
    val headPicUrl = "" //头像
    val weChatInfoKey = ""
}
