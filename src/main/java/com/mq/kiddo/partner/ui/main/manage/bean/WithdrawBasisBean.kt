package com.mq.kiddo.partner.ui.main.manage.bean

//提现基础信息
data class WithdrawBasisBean(
    val handlingFee: String,
    val miniWithdrawAmount: String,
    val remark: String,
    val taxes: String,
    val withdrawTimeLimit: String
)
