/*
 * Pairs an integer key, default 0, with a mutable goods list that starts empty.
 */
package com.mq.kiddo.partner.entity

data class NormalPageListEntity(
    var key: Int = 0,
    var data: MutableList<GoodsEntity> = mutableListOf()
)
