/*
 * Returns a new GoodsDetailRepo on every call; internal keeps it inside this module.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo

internal fun createGoodsDetailRepo() = GoodsDetailRepo()
