/*
 * Holds two minimum groupon prices, member and sale, both required Double values.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class PriceMap(val GROUPON_MIN_MEMBER_PRICE: Double, val GROUPON_MIN_SALE_PRICE: Double)
