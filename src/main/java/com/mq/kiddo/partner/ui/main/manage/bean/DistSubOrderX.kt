/*
 * Holds one sub-order line as amount, item and resource text, plus three nullable commission
 * records: cash, upgrade and doubled.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class DistSubOrderX(
    val amount: String,
    val distSubOrderExtension: DistSubOrderExtensionX?,
    val itemName: String,
    // K佣（现金）
    val kCommissionInfo: CommissionInfo?,
    // 营销佣（升级）
    val promotionCommissionInfo: CommissionInfo?,
    // 双佣（翻倍）
    val doubleCommissionInfo: CommissionInfo?,
    val resources: String,
    val specification: String?
)
