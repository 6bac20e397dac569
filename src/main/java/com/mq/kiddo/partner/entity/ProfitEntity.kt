/*
 * Holds a profit total and its list of chart coordinates.
 */
package com.mq.kiddo.partner.entity

/**
 * 盈利Entity
 */
class ProfitEntity {
    val totalAmountName = ""
    var totalAmount = 0.00
        private set
    val dateCount = 90
    val data: List<ProfitCoordinate> = arrayListOf()
}
