/*
 * Pairs a promotion's names with a commission and user list, both possibly null.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class PromotionDetail(
    val promotionCommission: Double?,
    val promotionCommissionName: String,
    val promotionName: String,
    val promotionUserList: List<PromotionUser>?
)
