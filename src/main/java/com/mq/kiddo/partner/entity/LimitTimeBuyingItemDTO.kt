package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 限时购商品
 */
class LimitTimeBuyingItemDTO : Serializable {
    /**
     * Limit prices come in min/max pairs that default to 0.0, and their order is not checked here.
     */
    val maxLimitMemberPrice = 0.0 //会员最大值
    val minLimitMemberPrice = 0.0 //会员最小值
    val maxLimitSubsidizePrice = 0.0 //分佣最大值
    val minLimitPrice = 0.0 //售卖最小值
    val minLimitSubsidizePrice = 0.0 //分佣最小值
    val maxLimitPrice = 0.0 //售卖最大值
}
