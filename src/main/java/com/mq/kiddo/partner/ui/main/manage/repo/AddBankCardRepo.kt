/*
 * Wraps three bank card calls on RetrofitHelper.manageApi as suspend functions, passing each
 * caller-built map through unchanged and returning the API result as is.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

/*
 * 绑定银行卡
 */
class AddBankCardRepo {
    suspend fun addBankCard(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.bindBankCard(hashMap)

    suspend fun modifyBankCard(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.updateBankInfo(hashMap)

    suspend fun searchBankList(hashMap: Map<String, Any?>) =
        RetrofitHelper.manageApi.queryBankInfoByCard(hashMap)
}
