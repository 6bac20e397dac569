/*
 * Drives the screen that requests a verification code for a new mobile number and then submits the
 * change. Each public call runs its UserRepo request on Dispatchers.IO and turns a thrown error
 * into a response with ApiException.build. Back on the launching context, a 200 code updates a
 * LiveData; any other code runs onFailed and shows the message as a toast. Responses with code
 * 987654322 run logout before that check.
 */
package com.mq.kiddo.partner.ui.main.mine.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.mine.repo.UserRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModifyMobileCodeVerifyViewModel : BaseViewModel() {

    private val userRepo: UserRepo by lazy {
        UserRepo()
    }

    val modifyPhoneResult = MutableLiveData<String>()
    /**
     * Only ever set to true, once for each successful code request.
     */
    val codeResult = MutableLiveData<Boolean>()

    fun modifyMobile(phone: String, code: String,mobileCode:String, onFailed: () -> Unit) {
        viewModelScope.launch {
            val result =
                withContext(Dispatchers.IO) {
                    val response = try {
                        userRepo.modifyMobile(phone, code,mobileCode)
                    } catch (e: Throwable) {
                        // Leaves withContext early with a response built from the error, so thrown
                        // failures skip the 987654322 check below.
                        return@withContext ApiException.build(e).toResponse()
                    }
                    if (response.code == 987654322) {
                        logout()
                    }
                    response
                }
            // This runs after withContext returns, on viewModelScope's main-thread context, which
            // is why value can be assigned directly.
            if (result.code == 200) {
                modifyPhoneResult.value = result.data
            } else {
                onFailed()
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    fun getVerifyCode(phone: String,areaCode:String, onFailed: () -> Unit) {
        viewModelScope.launch {
            val result =
                withContext(Dispatchers.IO) {
                    val response = try {
                        userRepo.sendModifyVerifyCode(phone,areaCode)
                    } catch (e: Throwable) {
                        return@withContext ApiException.build(e).toResponse()
                    }
                    if (response.code == 987654322) {
                        logout()
                    }
                    response
                }
            if (result.code == 200) {
                codeResult.value = true
            } else {
                onFailed()
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    // Session is no longer valid: clear the stored login, go back to the login screen and stop the call
    private fun CoroutineScope.logout() {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        // If no activity is current, the stored login is still cleared, but no screen change
        // happens.
        val activity = ActivityManager.instance.currentActivity()
        if (activity != null) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
            // Finishes the current activity and those below it in its task with the same affinity,
            // leaving the just-started login screen.
            activity.finishAffinity()
        }
        // Cancels the withContext scope that logout is called on. The surrounding launch then ends
        // in cancellation, so neither the LiveData update nor onFailed runs.
        cancel()
    }

}
