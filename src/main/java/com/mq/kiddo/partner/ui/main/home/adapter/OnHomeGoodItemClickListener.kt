/*
 * Callbacks that HomeGoodsAdapter and HomeRecommendAdapter raise when a goods card or
 * recommendation image is tapped.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import com.mq.kiddo.partner.entity.GoodsEntity

interface OnHomeGoodItemClickListener {
    fun onHomeGoodItemClick(item: GoodsEntity)
    fun onHomeGoodItemShareClick(item: GoodsEntity)
    fun onHomeRecommendItemClick(type: String, value: String)
}
