/*
 * Requests a pay sign for an order through the repository and publishes the result to one of two
 * LiveData fields, chosen by which method was called. If the request fails, the server's message
 * is shown as a toast instead.
 */
package com.mq.kiddo.partner.wxapi

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.base.BaseViewModel

class UpdateGradeOrderViewModel:BaseViewModel() {
    val repo by lazy { UpdateGradeOrderRepo() }
    val aliData = MutableLiveData<PaySignData>()
    val wechatData = MutableLiveData<PaySignData>()

    fun getPaySign(orderId: String, payChannelType: Int, appIdType: Int){
        launch {
            val value = repo.getPaySign(orderId, payChannelType, appIdType)
            // Both the 200 code and the success flag must hold. Otherwise neither LiveData
            // changes, so observers get nothing for this request.
            if (value.code== 200 && value.success) {
                aliData.value = value.data
            } else {
                KiddolApp.application.showToast(value.message)
            }
        }
    }

    fun getWxPaySign(orderId: String, payChannelType: Int, appIdType: Int){
        launch {
            val value = repo.getPaySign(orderId, payChannelType, appIdType)
            if (value.code== 200 && value.success) {
                wechatData.value = value.data
            } else {
                KiddolApp.application.showToast(value.message)
            }
        }
    }

}
