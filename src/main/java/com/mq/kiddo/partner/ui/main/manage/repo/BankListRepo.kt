/*
 * Forwards bank card list queries, unbinding and the reward card change to
 * RetrofitHelper.manageApi; only the reward card change builds its own request map.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean

import java.util.HashMap

/*
 * 银行卡列表
 */
class BankListRepo {
    suspend fun queryBankCardList() = RetrofitHelper.manageApi.queryBankCardList()

    suspend fun deleteBankCard(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.unboundBankCard(hashMap)

    /**
     * Null fields of the item become empty strings, so all four keys are sent, in insertion order.
     */
    suspend fun changeRewardBankCard(bankItem: BankListBean) = RetrofitHelper.manageApi.changeRewardBankCard(
        linkedMapOf<String, String>().apply {
            put("accountName", bankItem.accountName ?: "")
            put("idCard", bankItem.idCard ?: "")
            put("bankName", bankItem.bankName ?: "")
            put("cardNumber", bankItem.cardNumber ?: "")
        }
    )
}
