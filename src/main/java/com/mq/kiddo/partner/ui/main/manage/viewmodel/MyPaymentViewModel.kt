/*
 * Mirrors MyBalanceViewModel: it queries the balance and account-flow conditions through
 * MyBalanceRepo and posts each unwrapped result. It takes the filter as a read-only map with
 * nullable values.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.bean.MyBalanceBean
import com.mq.kiddo.partner.ui.main.manage.repo.MyBalanceRepo

class MyPaymentViewModel : BaseViewModel() {

    private  val repo: MyBalanceRepo by lazy { MyBalanceRepo() }

    val myBalanceResult = MutableLiveData<MyBalanceBean>()

    val accountFlowConditionList = MutableLiveData<ArrayList<AccountFlowConditionBean>>()

    fun queryMyBalance(){
        launch {
            val result = repo.queryMyBalance()
            myBalanceResult.value = result.apiData()
        }
    }

    /**
     * Any map type, immutable ones included, can be passed, and null values reach the repository
     * unchanged.
     */
    fun queryDisAccountFlowCondition(hashMap: Map<String, Any?>){
        launch {
            val result = repo.queryDisAccountFlowCondition(hashMap)
            accountFlowConditionList.value = result.apiData()
        }
    }




}
