package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 拼团商品
 */
class GrouponItemDTO : Serializable {
    /**
     * Each price pair defaults to 0.0, and nothing here checks that the minimum stays at or below
     * the maximum.
     */
    val maxSubsidizePrice = 0.0 //分佣最大值
    val maxMemberPrice = 0.0 //会员最大值
    val minMemberPrice = 0.0 //会员最小值
    val maxProfitSubsidizePrice = 0.0 //收益最大值
    val minSubsidizePrice = 0.0 //分佣最小值
    val maxSalePrice = 0.0 //售卖最大值
    val minSalePrice = 0.0 //售卖最小值
}
