/*
 * Sends a real-name change for the user through UserRepo on the IO dispatcher and reports success
 * through modifyResult. Any exception is turned into a response, so a code and message are always
 * checked. A session-expired code clears stored login data, opens phone login and stops the work;
 * other non-200 codes become a toast.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModifyRealNameViewModel : BaseViewModel() {

    /**
     * Built on first use, so no repo exists until modifyName runs.
     */
    private val userRepo: UserRepo by lazy { UserRepo() }

    /**
     * Only ever set to true, on a 200 response; failures leave it untouched.
     */
    val modifyResult = MutableLiveData<Boolean>()

    fun modifyName(name: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // The entity carries only the new realName; other fields keep UserEntity's
                    // defaults.
                    val userEntity = UserEntity()
                    userEntity.realName = name
                    userRepo.modifyInfo(userEntity)
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }.apply {
                    // Session no longer valid: clear stored login data and go back to login
                    if (code == 987654322) {
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""

                        ActivityManager.getInstance().currentActivity()?.apply {
                            startActivity(
                                Intent(
                                    this, PhoneLoginActivity::class.java
                                )
                            )
                            finishAffinity()
                        }
                        // Cancels the coroutine, so the code check below is not reached after the
                        // redirect.
                        cancel()
                    }
                }
            }
            if (result.code != 200) {
                ToastUtil.showShortToast(result.message)
            } else {
                // Back on viewModelScope's main dispatcher here, so value can be set directly.
                modifyResult.value = true
            }
        }
    }
}
