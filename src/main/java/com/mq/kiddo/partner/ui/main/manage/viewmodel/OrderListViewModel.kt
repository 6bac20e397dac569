/*
 * Runs an order-list query through the repository and publishes the returned list via LiveData;
 * each call overwrites the previous value.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.OrderListBean
import com.mq.kiddo.partner.ui.main.manage.repo.OrderListRepo

class OrderListViewModel :BaseViewModel(){
    private val repo by lazy { OrderListRepo() }

    val orderListResult = MutableLiveData<ArrayList<OrderListBean>>()

    fun queryOrderList(hashMap: HashMap<String, Any>) {
        launch {
            repo.queryDistOrders(hashMap).also {
                // Setting value rather than postValue requires this block to run on the main
                // thread.
                orderListResult.value = it.apiData()
            }
        }
    }

}
