package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 拼团活动记录实体
 */
class GrouponEntity : Serializable {
    val grouponId = "" //拼团活动id
    val userId = "" //用户id
    val nickName = "" //昵称
    val templateId = "" //模板id
    /**
     * limitNum and needNum both default to zero, and nothing here relates one to the other.
     */
    val limitNum = 0 //限制数量
    val needNum = 0 //需要数量
    val headPicUrl = "" //头像
}
