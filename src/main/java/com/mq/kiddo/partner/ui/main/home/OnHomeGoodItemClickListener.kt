/*
 * Callbacks for taps on a goods item, its share action, and a recommendation given by type and
 * value.
 */
package com.mq.kiddo.partner.ui.main.home

import com.mq.kiddo.partner.entity.GoodsEntity

interface OnHomeGoodItemClickListener {
    fun onHomeGoodItemClick(item: GoodsEntity)
    fun onHomeGoodItemShareClick(item: GoodsEntity)
    fun onHomeRecommendItemClick(type: String, value: String)
}
