/*
 * Exposes two parameterless reward queries on RetrofitHelper.userApi as suspend functions that
 * return their results unchanged.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

class MyRewardRepo {
    suspend fun requireMyReward() = RetrofitHelper.userApi.myReward()
    suspend fun requireMyRewardBankCard() = RetrofitHelper.userApi.myRewardBankCard()
}
