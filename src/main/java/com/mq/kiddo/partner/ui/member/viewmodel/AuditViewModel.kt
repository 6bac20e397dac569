/*
 * Runs the offline remittance record update through AuditRepo inside the base class's launch. It
 * then publishes the unwrapped result through updateOfflineRemitRecordResult for observers.
 */
package com.mq.kiddo.partner.ui.member.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.member.repo.AuditRepo

/**
 * 审核
 */
class AuditViewModel : BaseViewModel() {
    private val repo by lazy { AuditRepo() }
    val updateOfflineRemitRecordResult = MutableLiveData<Any>()
    fun updateOfflineRemitRecord(params: HashMap<String, Any>) {
        launch {
            val result = repo.updateOfflineRemitRecord(params)
            updateOfflineRemitRecordResult.value = result.apiData()
        }
    }
}
