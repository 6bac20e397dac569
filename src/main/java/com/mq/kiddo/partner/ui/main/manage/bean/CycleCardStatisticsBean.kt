/*
 * Pairs the predicted and settled commission figures, both held as strings.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class CycleCardStatisticsBean(
    val predictCommission: String,
    val settledCommission: String
)
