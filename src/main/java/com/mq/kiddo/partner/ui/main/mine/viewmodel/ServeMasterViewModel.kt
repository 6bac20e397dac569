/*
 * Loads the super user's info from UserRepo on the IO dispatcher and publishes it through
 * superUserInfo. A thrown error becomes a response via ApiException, so the result is always read
 * for its code. A session-expired code clears the saved login fields, starts phone login over a
 * finished task stack and cancels; other non-200 codes are toasted.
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

class ServeMasterViewModel : BaseViewModel() {

    /**
     * Lazily built, so the repo is only created when querySuperUserInfo first runs.
     */
    private val userRepo: UserRepo by lazy { UserRepo() }

    /**
     * Updated only on a 200 response; on failure it keeps its previous value.
     */
    var superUserInfo: MutableLiveData<UserEntity> = MutableLiveData()

    fun querySuperUserInfo() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    userRepo.querySuperUserInfo()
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
                            // Finishes every activity in the current task so back does not return
                            // to logged-in screens.
                            finishAffinity()
                        }
                        // Stops the coroutine so neither the toast nor the LiveData update below
                        // runs.
                        cancel()
                    }
                }
            }
            if (result.code != 200) {
                ToastUtil.showShortToast(result.message)
            } else {
                // Set on the main dispatcher, so observers get result.data without postValue.
                superUserInfo.value = result.data
            }
        }
    }
}
