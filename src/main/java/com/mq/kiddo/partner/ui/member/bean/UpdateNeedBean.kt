/*
 * Holds a user's grade data; the two amount fields stay mutable and default to zero when omitted.
 */
package com.mq.kiddo.partner.ui.member.bean

data class UpdateNeedBean(
    val agentName: String,
    var currentTotalConsume: Double = 0.00,
    val distUserId: Long,
    val gradeCode: Int,
    var intermediateGradeAmount: Double = 0.00
)
