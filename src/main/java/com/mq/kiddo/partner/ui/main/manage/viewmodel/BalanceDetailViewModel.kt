/*
 * Loads two lists of account-flow entries through MyBalanceRepo and publishes each to its own
 * LiveData, so a screen observing both receives each query's list separately.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.repo.MyBalanceRepo

class BalanceDetailViewModel : BaseViewModel(){


    private val repo by lazy { MyBalanceRepo() }

    val accountFlowConditionList = MutableLiveData<ArrayList<AccountFlowConditionBean>>()

    val cycleCardFlowList = MutableLiveData<ArrayList<AccountFlowConditionBean>>()

    fun queryDisAccountFlowCondition(hashMap: Map<String, Any?>){

        launch {
            accountFlowConditionList.value = repo.queryDisAccountFlowCondition(hashMap).apiData()
        }

    }


    /**
     * Shares its name with the LiveData property above, which Kotlin allows; the repo result for
     * the given query map lands in that property.
     */
    fun cycleCardFlowList(hashMap: Map<String, Any?>){

        launch {
            cycleCardFlowList.value = repo.cycleCardFlowList(hashMap).apiData()
        }
    }
}
