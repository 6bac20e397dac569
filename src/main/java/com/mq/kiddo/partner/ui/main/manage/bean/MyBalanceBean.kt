package com.mq.kiddo.partner.ui.main.manage.bean

/**
 * Settled amount covers the freed balance plus agent commission; unsettled amounts are reported
 * separately and are not part of it.
 */
data class MyBalanceBean(
    /**
     * 账户ID
     */
    val distUserId: Int,

    /**
     * 已划入余额，不包含代理商佣金，可直接提现
     */
    val freedPaymentAmount: Double,

    /**
     * 代理商佣金在未打款阶段产生的余额
     */
    val freezePaymentAmount: Double,
    /**
     * 已结算收益，不包含 未结算金额，已结算收益包括 已划入余额 和 代理商佣金
     */
    val settledAmount: Double,
    /**
     * 未结算金额
     */
    val unsettlementAmount: Double
)
