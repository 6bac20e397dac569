/*
 * Queries refund sub-orders with a caller-built parameter map and exposes the resulting list as
 * LiveData for the screen to observe.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.RefundListBean
import com.mq.kiddo.partner.ui.main.manage.repo.RefundListRepo

class RefundListViewModel :BaseViewModel() {
    private val repo by lazy { RefundListRepo() }
    val refundListResult = MutableLiveData<ArrayList<RefundListBean>>()

    /**
     * Unlike the order query, this map accepts null values, which are passed unchanged to the
     * repository.
     */
    fun queryRefundSubOrders(hashMap: Map<String, Any?>) {
        launch {
            repo.queryRefundSubOrders(hashMap).also {
                refundListResult.value = it.apiData()
            }
        }
    }
}
