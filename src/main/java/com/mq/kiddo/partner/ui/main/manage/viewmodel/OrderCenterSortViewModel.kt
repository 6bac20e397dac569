/*
 * Fetches distribution orders from OrderCenterRepo with caller-supplied parameters through
 * BaseViewModel's launch helper and exposes the list in orderListResult.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.OrderListBean
import com.mq.kiddo.partner.ui.main.manage.repo.OrderCenterRepo

class OrderCenterSortViewModel : BaseViewModel() {

    private val repo by lazy { OrderCenterRepo() }
    val orderListResult = MutableLiveData<ArrayList<OrderListBean>>()

    /**
     * The map is passed to queryDistOrders unchanged.
     */
    fun queryOrderList(hashMap: HashMap<String, Any>) {
        launch(
            {
                val apiResult = repo.queryDistOrders(hashMap)
                orderListResult.value = apiResult.apiData()
            },
        )
    }
}
