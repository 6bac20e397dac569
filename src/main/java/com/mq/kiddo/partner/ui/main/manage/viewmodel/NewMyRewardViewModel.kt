/*
 * Loads the reward bank-card data from MyRewardRepo on Dispatchers.IO inside viewModelScope and
 * publishes it through myRewardBankCard. Errors the call throws are turned into a response by
 * ApiException.build. One special response code clears the stored fields in Setting, opens
 * PhoneLoginActivity and cancels the work. Only a code-200 response reaches the LiveData.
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
import com.mq.kiddo.partner.ui.main.manage.repo.MyRewardRepo
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewMyRewardViewModel(): BaseViewModel() {

    private val myRewardRepo by lazy { MyRewardRepo() }
    /**
     * Set only when the response code is 200; any other result leaves the previous value in place.
     */
    val myRewardBankCard = MutableLiveData<BankListBean>()

    fun requireMyRewardBank() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    myRewardRepo.requireMyRewardBankCard()
                } catch (e: Throwable) {
                    val apiException = ApiException.build(e)
                    // Returning here skips the apply block below, so the special-code handling
                    // only sees responses from a successful repository call.
                    return@withContext apiException.toResponse<BankListBean>()
                }.apply {
                    if (code == 987654322) {
                        // Clear the stored login state and go back to the login screen
                        Setting.let {
                            it.name = ""
                            it.nickName = ""
                            it.pwd = ""
                            it.token = ""
                            it.headUrl = ""
                            it.gradeCode = ""
                            it.hasBind = false
                            it.userInfo = UserEntity()
                            it.userId = ""
                        }

                        ActivityManager.getInstance().currentActivity()?.apply {
                            startActivity(Intent(this, PhoneLoginActivity::class.java))
                            // finishAffinity closes the current activity and the ones below it in
                            // its task, leaving the login screen on top.
                            finishAffinity()
                        }
                        // Cancelling the withContext scope makes withContext throw
                        // CancellationException, so the code check below is never reached.
                        cancel()
                    }
                }
            }
            if (response.code == 200) {
                myRewardBankCard.value = response.data
            }
        }
    }
}
