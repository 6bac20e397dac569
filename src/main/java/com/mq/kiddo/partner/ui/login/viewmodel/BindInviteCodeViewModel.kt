/*
 * Binds an invite code for the current user off the main thread and publishes the response through
 * bindResult. The repository call runs on the IO dispatcher while showLoading is toggled around
 * it. Any thrown error is turned into a response by ApiException instead of escaping. A response
 * carrying the special code wipes the stored login fields, opens PhoneLoginActivity, finishes the
 * current task's activities and cancels the coroutine, so bindResult is not updated in that case.
 */
package com.mq.kiddo.partner.ui.login.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.LoginRepo
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BindInviteCodeViewModel : BaseViewModel() {

    /**
     * Created on first use, so no repository is built until a request is made.
     */
    private val loginRepo: LoginRepo by lazy {
        LoginRepo()
    }

    /**
     * Receives each response that gets past the session check, including error responses built
     * from thrown exceptions.
     */
    val bindResult = MutableLiveData<ApiResult<Boolean>>()

    fun bindInviteCode(code: String) {
        viewModelScope.launch {
            val result = withContext(context = Dispatchers.IO) {
                val result = try {
                    // postValue is used because this runs on an IO thread, where setting
                    // LiveData.value directly is not allowed.
                    showLoading.postValue(true)
                    loginRepo.bindInviteCode(code)
                } catch (e: Throwable) {
                    showLoading.postValue(false)
                    // Returning from withContext here hands the built error response straight out,
                    // so it skips the session check below.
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
                    // If there is no current activity, the navigation chain is skipped and only
                    // the stored fields are cleared.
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
                    // Cancelling this scope makes withContext end with a CancellationException, so
                    // the assignment to bindResult below is not reached.
                    cancel()
                }
                result
            }
            // This runs back on viewModelScope's main dispatcher, so value can be set directly.
            bindResult.value = result
        }
    }

}
