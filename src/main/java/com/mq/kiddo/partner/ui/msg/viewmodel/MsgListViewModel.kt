/*
 * Fetches a user's message list through msgApi with parameters built by the caller.
 */
package com.mq.kiddo.partner.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.msg.bean.MsgListBean

class MsgListViewModel : BaseViewModel() {

    private val repo = RetrofitHelper.msgApi

    val msgListResult = MutableLiveData<ArrayList<MsgListBean>>()

    fun queryMessageListByUserId(params: HashMap<String, Any>) {
        launch {
            repo.queryMessageListByUserId(params).let {
                // Assigned whatever apiData yields, with no response-code check, so every reply
                // reaches observers.
                msgListResult.value = it.apiData<ArrayList<MsgListBean>>()
            }
        }
    }
}
