/*
 * Searches two server lists, customers and intention users, and hands the results to the UI
 * through LiveData. Each request runs its repository call on the IO dispatcher inside
 * viewModelScope. Any thrown error is turned into an error result instead of escaping, and the
 * response is checked against a shared expired-session code. When that code comes back, the stored
 * login fields in Setting are wiped, the login screen is opened over a cleared task, and the
 * coroutine is cancelled so no result is published. Results are set on the main thread after
 * withContext returns.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.ClientEntity
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.entity.MyClientRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.repo.MyClientRepo
import com.mq.kiddo.partner.ui.main.manage.repo.MyIntentionUserRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClientSearchViewModel : BaseViewModel() {

    private val myClientRepo by lazy {
        MyClientRepo()
    }
    /**
     * Set only when the page request's code is 200, so failures never reach it and observers keep
     * seeing the last successful page.
     */
    val myClients = MutableLiveData<ApiResultWithPage<List<ClientEntity>>>()

    private val myIntentionUserRepo by lazy {
        MyIntentionUserRepo()
    }

    /**
     * Receives every intention-user result that is not cancelled, error results included, so
     * observers must check the code themselves.
     */
    val intentionUserResult = MutableLiveData<ApiResult<ArrayList<IntentionUserEntity>>>()

    fun queryIntentionUserList(
        id: String,
        currentPage: Int,
        pageSize: Int,
        keyword: String,
    ) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response = try {
                    myIntentionUserRepo.queryIntentionUserList(id, currentPage, pageSize, keyword)
                } catch (e: Throwable) {
                    // Exceptions from the repository, such as network or parsing failures, become
                    // an ApiResult built by ApiException, which then flows to the LiveData like a
                    // server answer.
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
                    val activity = ActivityManager.getInstance().currentActivity()
                    if (activity != null) {
                        activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
                        activity.finishAffinity()
                    }
                    // Cancelling the withContext job makes it throw CancellationException on
                    // return, so the LiveData assignment below is skipped for an expired session.
                    cancel()
                }
                response
            }
            intentionUserResult.value = result
        }
    }

    /**
     * onFailed runs on the main thread after the error toast, for any result whose code is not
     * 200.
     */
    fun requestMyClients(requestBody: MyClientRequestBody, onFailed: () -> Unit) {
        viewModelScope.launch {
            val responseData = withContext(Dispatchers.IO) {
                val response = try {
                    myClientRepo.myClient(requestBody)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toPageResponse()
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
                    val activity = ActivityManager.getInstance().currentActivity()
                    if (activity != null) {
                        activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
                        activity.finishAffinity()
                    }
                    cancel()
                }
                response
            }

            if (responseData.code == 200) {
                myClients.value = responseData
            } else {
                ToastUtil.showShortToast(responseData.message)
                onFailed()
            }
        }
    }

}
