package com.mq.kiddo.partner.entity

/**
 * 被邀请的用户实体
 */
class InvitedUserEntity {

    val mobile = "" //手机号
    val nickname = "" //昵称
    /**
     * agentName defaults to an empty string, the same as the other fields.
     */
    val agentName = ""
}
