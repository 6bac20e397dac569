/*
 * Loads one order's details through RetrofitHelper.manageApi and publishes them in
 * orderDetailResult, with separate entry points for distribution and flow orders.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.main.manage.bean.OrderDetailBean

class OrderDetailViewModel: BaseViewModel() {

    /**
     * Both loaders write here, so when both run, whichever request finishes last sets the value
     * observers see.
     */
    val orderDetailResult = MutableLiveData<OrderDetailBean>()

    fun getDistOrderDetail(hashMap: Map<String, Any?>) {
        launch(
            {
                val apiResult = RetrofitHelper.manageApi.getDistOrderDetail(hashMap)

                orderDetailResult.value = apiResult.apiData()
            },
        )
    }

    fun getFlowOrderDetail(hashMap: Map<String, Any?>) {
        launch(
            {
                val apiResult = RetrofitHelper.manageApi.getFlowOrderDetail(hashMap)

                orderDetailResult.value = apiResult.apiData()
            },
        )
    }
}
