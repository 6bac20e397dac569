/*
 * Loads the user's balance and a list of account-flow conditions through MyBalanceRepo. Each is
 * its own call, and each unwrapped response is published to its own LiveData for observers.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.bean.MyBalanceBean
import com.mq.kiddo.partner.ui.main.manage.repo.MyBalanceRepo

class MyBalanceViewModel : BaseViewModel() {

    /**
     * The repository is created on first query, so building the view model does not create one.
     */
    private  val repo: MyBalanceRepo by lazy { MyBalanceRepo() }

    val myBalanceResult = MutableLiveData<MyBalanceBean>()

    val accountFlowConditionList = MutableLiveData<ArrayList<AccountFlowConditionBean>>()

    fun queryMyBalance(){
        launch {
            val result = repo.queryMyBalance()
            // This uses the LiveData value setter, so the launch block must be on the main thread
            // when it gets here.
            myBalanceResult.value = result.apiData()
        }
    }

    fun queryDisAccountFlowCondition(hashMap: HashMap<String, Any>){
        launch {
            // The filter map goes to the repository as given; this class adds no keys.
            val result = repo.queryDisAccountFlowCondition(hashMap)
            accountFlowConditionList.value = result.apiData()
        }
    }




}
