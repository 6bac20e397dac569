package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 限时购
 */
class LimitTimeBuyingDTO : Serializable {
    val label = ""//标签
    val endTime = 0L //结束
    /**
     * All three times are Longs that default to zero, which is not a real time.
     */
    val nowTime = 0L //当前时间
    val startTime = 0L //开始
}
