/*
 * Loads a single refund-reason object from the repository using the given parameters and publishes
 * it through LiveData.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.RefundReasonBean
import com.mq.kiddo.partner.ui.main.manage.repo.RefundReasonRepo

class RefundReasonViewModel :BaseViewModel() {
    private val repo by lazy { RefundReasonRepo() }

    /**
     * Holds one bean, not a list; a repeated query replaces it, and observers get the newest
     * value.
     */
    val refundReasonResult = MutableLiveData<RefundReasonBean>()

    fun queryRefundReason(hashMap: HashMap<String, Any>) {
        launch {
            repo.queryRefundReason(hashMap).also {
                refundReasonResult.value = it.apiData()
            }
        }

    }
}
