/*
 * Loads the user's reward list and reward bank card from MyRewardRepo and publishes them through
 * LiveData for the UI to observe. Each request runs the repository call on Dispatchers.IO and
 * turns any thrown error into a response through ApiException. It then checks the response code
 * back in viewModelScope. One special code wipes the stored login fields in Setting, opens
 * PhoneLoginActivity, finishes the current task and stops the request. The two request methods
 * share that handling but differ in what they do on a non-200 code.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.RewardEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.repo.MyRewardRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyRewardViewModel : BaseViewModel() {
    /**
     * Created on first use, so a view model that never sends a request never builds a repository.
     */
    private val myRewardRepo: MyRewardRepo by lazy { MyRewardRepo() }

    /**
     * Set only when a reward request returns code 200; on failure it keeps its previous value.
     */
    val myRewards=MutableLiveData<List<RewardEntity>>()
    /**
     * Nullable, and takes response.data as it is whenever the bank card request returns code 200.
     */
    val myRewardBankCard=MutableLiveData<BankListBean?>()

    fun requireMyReward(){
        viewModelScope.launch { 
            val response=withContext(Dispatchers.IO){
                try {
                    myRewardRepo.requireMyReward()
                }catch (e:Throwable){
                    // Every failure, network errors included, becomes a response object, so the
                    // code checks below handle success and failure the same way.
                    ApiException.build(e).toResponse()
                }
                .apply {
                    // Code 987654322: clear the stored login and return to the login screen
                    if(code==987654322){
                        Setting.apply {
                        name=""
                        nickName=""
                        pwd=""
                        token=""
                        headUrl=""
                        gradeCode=""
                        hasBind=false
                        userInfo= UserEntity()
                        userId=""
                        }

                        ActivityManager.instance.currentActivity()?.apply {
                            startActivity(Intent(this,PhoneLoginActivity::class.java))
                            finishAffinity()
                        }
                        // Cancels the withContext scope, so the result handling after it is not
                        // reached once the login has been cleared.
                        cancel()
                    }
                }
            }

            if(response.code==200){
                myRewards.value=response.data
            }else{
                // Shows the server message as a short toast for any code other than 200.
                ToastUtil.showShortToast(response.message)
            }

        }
    }

    fun requireMyRewardBank(){
        viewModelScope.launch {
            val response=withContext(Dispatchers.IO){
                try {
                    myRewardRepo.requireMyRewardBankCard()
                }catch (e:Throwable){
                    ApiException.build(e).toResponse()
                }
                    .apply {
                        // Code 987654322: clear the stored login and return to the login screen
                        if (code==987654322){
                            Setting.apply {
                                name=""
                                nickName=""
                                pwd=""
                                token=""
                                headUrl=""
                                gradeCode=""
                                hasBind=false
                                userInfo= UserEntity()
                                userId=""
                            }

                            ActivityManager.instance.currentActivity()?.apply {
                                startActivity(Intent(this,PhoneLoginActivity::class.java))
                                finishAffinity()
                            }
                            cancel()
                        }
                    }
            }

            if(response.code==200){
                // Unlike requireMyReward, a non-200 code here shows nothing, and the earlier value
                // stays in place.
                myRewardBankCard.value=response.data
            }
        }
    }

}
