/*
 * Backs a bank-card list screen by loading cards, deleting a card and changing which card receives
 * rewards, with each outcome published through its own LiveData. The first two actions go through
 * the base launch helper. The reward-card change runs its request on the IO dispatcher, handles
 * errors and an expired session itself, and then reports back in viewModelScope.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.repo.BankListRepo
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BankListViewModel : BaseViewModel() {


    internal val repo by lazy { BankListRepo() }

    //银行卡列表回调
    val bankListResult = MutableLiveData<ArrayList<BankListBean>>()

    //删除银行卡
    val deleteBankCardResult = MutableLiveData<Any?>()


    fun queryBankList() {
        launch {
            bankListResult.value = repo.queryBankCardList().apiData()
        }
    }

    fun deleteBankCard(hashMap: Map<String, Any?>) {
        launch {
            deleteBankCardResult.value = repo.deleteBankCard(hashMap).apiData()
        }
    }

    val changeRewardBankCardResult = MutableLiveData<Boolean>()
    /**
     * Only code 200 sets changeRewardBankCardResult, using false when data is null. Any other
     * code, including one built from a thrown error, calls onFail instead.
     */
    fun changeRewardBankCard(item: BankListBean, onFail: () -> Unit) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response = try {
                    repo.changeRewardBankCard(item)
                } catch (e: Throwable) {
                    // Turns any thrown error into a response, so the code check below decides the
                    // outcome.
                    return@withContext ApiException.build(e).toResponse()
                }
                // Session expired: clear the stored login and go back to the login screen
                if (response.code == 987654322) {
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    // If no activity is current, the login is still cleared but no screen opens.
                    // finishAffinity also closes the activities below it in the task.
                    val activity = ActivityManager.instance.currentActivity()
                    activity?.let {
                        it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                        it.finishAffinity()
                    }
                    // Cancelling the withContext scope makes it end with a CancellationException,
                    // so for an expired session neither the LiveData nor onFail is reached.
                    cancel()
                }
                response
            }
            if (result.code == 200) changeRewardBankCardResult.value = result.data ?: false
            else onFail()
        }
    }


}
