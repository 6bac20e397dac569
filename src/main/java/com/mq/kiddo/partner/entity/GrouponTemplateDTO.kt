package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 拼团模板
 */
class GrouponTemplateDTO : Serializable {
    val tag = ""//标签
    /**
     * isRandomShow is a String, not a Boolean, and the three times are Longs that default to zero.
     */
    val isRandomShow = ""//展示
    val id = ""//id
    val name = ""//名字
    val endTime = 0L //结束
    val nowTime = 0L //当前时间
    val startTime = 0L //开始
    val num = 0 //拼团人数
}
