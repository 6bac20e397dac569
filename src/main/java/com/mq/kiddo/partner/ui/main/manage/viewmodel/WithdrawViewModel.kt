/*
 * Loads withdrawal data through one lazily created repository: the withdrawal configuration, the
 * bank card list and a sign-status flag. Each is fetched in its own coroutine and lands in its own
 * LiveData. The three calls share no state, so they may be made in any order.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.bean.WithdrawBasisBean
import com.mq.kiddo.partner.ui.main.manage.repo.WithdrawRepo

class WithdrawViewModel : BaseViewModel(){
    private val repo by lazy { WithdrawRepo() }

    val withdrawConfigResult = MutableLiveData<WithdrawBasisBean>()
    val bankListResult = MutableLiveData<ArrayList<BankListBean>>()
    val isSignRWFResult = MutableLiveData<Boolean>()

    fun withdrawConfig(){
        launch {
            repo.withDrawBasisConfig().also { withdrawConfigResult.value=it.apiData() }
        }
    }

    fun queryBankList(){
        launch {
            repo.queryBankCardList().also { bankListResult.value=it.apiData() }
        }
    }

    fun isSignRWF(){
        launch {
            val paras= hashMapOf<String,String>()
            // Sends an empty parameter map and publishes the response's success flag instead of
            // its data.
            repo.isSignRWF(paras).also { isSignRWFResult.value=it.success }
        }
    }

}
