/*
 * Data record with joined and needed counts and times; only nowTime can be reassigned after
 * construction.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponDTO(
    val endTime: Long,
    val joinedNum: Long,
    val needNum: Long,
    val startTime: String,
    val id: String,
    val status: String,
    val grouponUserDTOS: List<GrouponUserDTOS>?,
    var nowTime:Long
)
