/*
 * Groups three RetrofitHelper.manageApi calls: the withdraw basis config, the bank card list that
 * BankListRepo also uses, and isSignRWF with a string map.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

import java.util.HashMap

class WithdrawRepo {
    suspend fun withDrawBasisConfig() = RetrofitHelper.manageApi.queryWithdrawBasisConfig()
    suspend fun queryBankCardList() = RetrofitHelper.manageApi.queryBankCardList()
    suspend fun isSignRWF(map: HashMap<String, String>) = RetrofitHelper.manageApi.isSignRWF(map)
}
