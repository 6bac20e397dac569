/*
 * Holds team reward report figures for the payable reward, total and monthly amounts, along with
 * the reward name, status and period text.
 */
package com.mq.kiddo.partner.entity

/**
 * 我的团队 奖励总额数据报表数据实体
 */
class RewardEntity {
    var rewardPayable: Double = 0.00
        private set
    var totalAmount: Double = 0.00
        private set
    var totalAmountMonth: Double = 0.00
        private set
    val teamRewardName = "" //团队奖励
    val status = "" //支付状态
    val statisticalPeriod = "" //统计期间
}
