/*
 * Pairs two price values, both held as strings rather than numbers.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class SidizePriceSwitchBean (

    //补贴价格: 赚
    val sidizeprice: String,
    // 真实的价格
    val subsidizeprice: String
)
