package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * sku
 */
class GrouponSkuDTO : Serializable {
    val skuId = "" //skuId
    /**
     * Prices are Doubles that default to 0.0, and inventory is an Int that defaults to zero.
     */
    val subsidizePrice = 0.0 //分佣
    val memberPrice = 0.0 //会员
    val useInventory = 0 //库存
    val salePrice = 0.0 //售卖
    val maxProfitSubsidizePrice = 0.0 //收益最大值
}
