/*
 * Fetches one page of intention users for an id and posts the whole ApiResult, success or error,
 * to intentionUserResult. The repository call runs on the IO dispatcher, and a thrown error
 * becomes an error result instead of ending the coroutine. A returned result with the session code
 * takes a side path: it wipes the stored login, sends the current activity to phone login, and
 * cancels, so nothing is posted.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.repo.MyIntentionUserRepo
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyIntentionUserViewModel : BaseViewModel() {

    internal val myIntentionUserRepo by lazy { MyIntentionUserRepo() }

    val intentionUserResult = MutableLiveData<ApiResult<ArrayList<IntentionUserEntity>>>()

    fun queryIntentionUserList(id: String, currentPage: Int, pageSize: Int){

        viewModelScope.launch {
            val result = withContext(Dispatchers.IO){
                try {
                    myIntentionUserRepo.queryIntentionUserList(id, currentPage, pageSize)
                } catch (e: Throwable) {
                    // Returning from withContext here skips the apply block, so an error built
                    // from an exception is never checked for the session code.
                    return@withContext ApiException.build(e).toResponse()
                }.apply {
                    // Session expired: clear the stored login and go back to the login screen
                    if (code == 987654322) {
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        // The stored user info is replaced with an empty entity rather than null.
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""
                        // If no activity is current, the settings are still cleared but no login
                        // screen opens.
                        ActivityManager.getInstance().currentActivity()?.apply {
                            val intent = Intent(this, PhoneLoginActivity::class.java)
                            startActivity(intent)
                            finishAffinity()
                        }
                        // Cancelling the withContext scope makes withContext throw
                        // CancellationException, so the result is never posted.
                        cancel()
                    }
                }
            }
            // viewModelScope runs on the main dispatcher, so setting the value directly is
            // allowed.
            intentionUserResult.value = result
        }
    }
}
