/*
 * Serializable invite summary with partner counts and agent names for primary, intermediate and
 * senior tiers.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 邀请码实体
 */
class InviteInfo : Serializable {
    val primaryAgentName = ""
    val intermediateCount = 0 //中级合伙人人数
    val primaryCount = 0 //初级级合伙人人数
    val seniorCount = 0 //高级合伙人人数
    val intermediateAgentName = ""
    val seniorAgentName = ""
}
