/*
 * Submits a senior-grade order in BaseViewModel's launch through a lazily created PayResultRepo
 * and publishes the unwrapped response on commitGradeOrder for observers.
 */
package com.mq.kiddo.partner.ui.member.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.member.bean.CommitSeniorGradeOrderBean
import com.mq.kiddo.partner.ui.member.bean.WxPaySignBean
import com.mq.kiddo.partner.ui.member.repo.PayResultRepo

class PayResultViewModel : BaseViewModel(){
  private val repo by lazy { PayResultRepo() }

  val commitGradeOrder = MutableLiveData<CommitSeniorGradeOrderBean>()

  val wxPaySign = MutableLiveData<WxPaySignBean>()

  fun commitSeniorGradeOrder(params: HashMap<String, Any>) {
    launch {
      val result = repo.commitSeniorGradeOrder(params)
      // Assigning value rather than postValue is allowed only on the main thread, so this relies
      // on launch running there; observers receive apiData() of the response.
      commitGradeOrder.value = result.apiData()

    }
  }

  fun getWxPaySign(params: HashMap<String, Any>) {
  }
 }
