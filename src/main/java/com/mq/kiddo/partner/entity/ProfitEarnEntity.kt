/*
 * Read-only earnings figures: eleven Double amounts defaulting to 0.0, two Boolean flags
 * defaulting to false, and eleven label strings.
 */
package com.mq.kiddo.partner.entity

class ProfitEarnEntity {
    val allAmount: Double = 0.0
    val allCommissionAmount: Double = 0.0
    val allCommission: Double = 0.0
    val currentMonthCommissionAmount: Double = 0.0
    /**
     * Commission and K amounts each come as total, current-month, last-month and today values.
     */
    val currentMonthKAmount: Double = 0.0
    val kAllAmount: Double = 0.0
    val lastMonthCommissionAmount: Double = 0.0
    val lastMonthKAmount: Double = 0.0
    val show: Boolean = false
    val showData: Boolean = false
    val teamServiceAmount: Double = 0.0
    val todayCommissionAmount: Double = 0.0
    val todayKAmount: Double = 0.0

    /**
     * Each label string below matches an amount field above by name plus the Name suffix, and all
     * default to empty.
     */
    val allAmountName:String = ""
    val allCommissionAmountName:String = ""
    val kAllAmountName:String = ""
    val teamServiceAmountName:String = ""
    val allCommissionName:String = ""
    val currentMonthCommissionAmountName:String = ""
    val lastMonthCommissionAmountName:String =""
    val todayCommissionAmountName:String = ""
    val currentMonthKAmountName:String = ""
    val lastMonthKAmountName:String = ""
    val todayKAmountName:String = ""
}
