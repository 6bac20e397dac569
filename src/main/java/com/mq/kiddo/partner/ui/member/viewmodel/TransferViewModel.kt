/*
 * Runs three independent requests, each inside BaseViewModel's launch through a lazily built
 * TransferRepo. Each unwraps its response with apiData() and stores it in its own LiveData, so the
 * requests may be made in any order.
 */
package com.mq.kiddo.partner.ui.member.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.member.bean.QueryArrivalInfoConfig
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.ui.member.repo.TransferRepo

class TransferViewModel : BaseViewModel() {

  private val repo by lazy {
    TransferRepo()
  }

  val sksToken = MutableLiveData<QuerySksTokenBean>()

  val queryArrivalInfoConfig = MutableLiveData<QueryArrivalInfoConfig>()

  /**
   * Typed Any because the response is only passed on to observers, not read here.
   */
  val manualTransferResult = MutableLiveData<Any>()


  /**
   * The result lands in sksToken, so callers of this method observe that field.
   */
  fun queryStsToken() {
    launch {
      val bean = repo.querySksToken().apiData()
      sksToken.value = bean
    }
  }

  fun queryArrivalInfoConfig(payType: String) {
    launch {
      val result = repo.queryArrivalInfoConfig(payType)
      queryArrivalInfoConfig.value = result.apiData()
    }
  }

  fun manualTransferRequest(params: HashMap<String, Any>){
    launch {
      val result = repo.manualTransferRequest(params)
      manualTransferResult.value = result.apiData()
    }
  }
}
