/*
 * Holds profit totals for overall, today, this month and last month, each with a display name,
 * plus a flag that controls whether the figures are shown.
 */
package com.mq.kiddo.partner.entity

/**
 * 总盈利首页接口Entity
 */
class ProfitOverviewEntity {
    val totalAllAmountName = ""
    var totalAllAmount = 0.00
        private set
    val todayAmountName = ""
    var todayAmount = 0.00
        private set
    val currentMonthAmountName = ""
    var currentMonthAmount = 0.00
        private set
    val lastMonthAmountName = ""
    var lastMonthAmount = 0.00
        private set

    //默认不显示数据
    var showData = false
        private set
}
