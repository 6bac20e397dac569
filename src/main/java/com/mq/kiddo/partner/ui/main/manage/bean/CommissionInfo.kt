/*
 * Holds a commission amount, which may be null, with its display name.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class CommissionInfo(
    val commission: Double?,
    val commissionName: String
)
