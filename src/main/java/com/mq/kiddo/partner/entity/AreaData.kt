/*
 * Immutable area record with real position and size as doubles, a target and type, untyped params,
 * and an optional value and goods label.
 */
package com.mq.kiddo.partner.entity

data class AreaData(
    val realareaHeight: Double,
    val realareaWidth: Double,
    val id: String,
    val params: Any,
    val target: String,
    val type: String,
    val `val`: String?,
    val realx: Double,
    val realy: Double,
    val goodsLabel: GoodsLabel?
)
