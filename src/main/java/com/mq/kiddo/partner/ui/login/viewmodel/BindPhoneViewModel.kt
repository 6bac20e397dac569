/*
 * Requests a verification code for binding a phone number off the main thread and reports success
 * through codeResult. The request and loading flag run on the IO dispatcher, and exceptions become
 * an error response. A response with the special session code clears the stored login, reopens
 * PhoneLoginActivity and cancels the coroutine. Only a response with code 200 and success true
 * sets codeResult; any other response shows its message as a short toast instead.
 */
package com.mq.kiddo.partner.ui.login.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.LoginRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BindPhoneViewModel : BaseViewModel() {

    private val loginRepo: LoginRepo by lazy {
        LoginRepo()
    }

    /**
     * Only ever set to true; failures are reported by toast, not through this LiveData.
     */
    val codeResult = MutableLiveData<Boolean>()

    /**
     * mobile and areaCode are passed unchanged to the repository.
     */
    fun getWxBindPhoneVerifyCode(mobile: String, areaCode: String) {
        viewModelScope.launch {
            val result = withContext(context = Dispatchers.IO) {
                val result = try {
                    showLoading.postValue(true)
                    loginRepo.getWxBindPhoneVerifyCode(mobile, areaCode)
                } catch (e: Throwable) {
                    showLoading.postValue(false)
                    // This error response leaves withContext at once, skips the session check, and
                    // ends up in the toast branch unless it carries code 200 with success true.
                    return@withContext ApiException.build(e).toResponse()
                }
                showLoading.postValue(false)
                // Session no longer valid: clear the stored login and go back to the login screen
                if (result.code == 987654322) {
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    // When no activity is current, the whole chain is skipped and only the stored
                    // fields are cleared.
                    ActivityManager.getInstance().currentActivity()
                        ?.apply {
                            startActivity(
                                Intent(
                                    this,
                                    PhoneLoginActivity::class.java
                                )
                            )
                        }
                    ?.finishAffinity()
                    // Cancelling makes withContext throw a CancellationException, so neither
                    // codeResult nor the toast below is reached.
                    cancel()
                }
                result
            }
            // Both conditions must hold: for example, code 200 with success false still shows the
            // toast.
            if (result.code == 200 && result.success) {
                codeResult.value = true
            } else {
                // This runs on the main dispatcher, so the toast is shown directly with the
                // server's message or the one built from the exception.
                ToastUtil.showShortToast(result.message)
            }
        }
    }

}
