/*
 * Holds one bank sub-branch's code and name, plus its bank name, all nullable.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class BankSubBranchDTOS(
    val subBankCode: String?,
    val bankName: String?,
    val subBankName: String?,
)
