/*
 * Holds one bank search result: card, bank name, a branch list that may be null, and paging counts
 * kept as Strings.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class SearchBankListBean(
    val bankCard: String,
    val bankName: String,
    val bankSubBranchDTOS: ArrayList<BankSubBranchDTOS>?,
    val page: String,
    val totalCount: String,
    val totalPage: String
)
