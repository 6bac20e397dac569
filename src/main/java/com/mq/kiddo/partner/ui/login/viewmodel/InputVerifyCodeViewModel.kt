/*
 * Runs the verify-code login screen. It can request an SMS code, log in by phone, or bind a WeChat
 * login to a phone. Each request is a coroutine that calls LoginRepo on the IO dispatcher and then
 * handles the result on the main thread. Thrown errors become an ApiResult through ApiException,
 * so the success and failure checks see one shape. A response code of 987654322 wipes the local
 * session, reopens the login page and cancels the request. Results reach the UI through LiveData
 * and onFail callbacks.
 */
package com.mq.kiddo.partner.ui.login.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.LoginEntity
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.LoginRepo
import com.mq.kiddo.partner.util.Md5Tool
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InputVerifyCodeViewModel : BaseViewModel() {

    /**
     * Built only on first use, then shared by all three requests.
     */
    private val loginRepo by lazy {
        LoginRepo()
    }

    /**
     * Only ever set to true. Failures go to onFail and a toast instead.
     */
    val codeResult: MutableLiveData<Boolean> = MutableLiveData()
    fun getLoginVerifyCode(mobile: String, areaCode: String, onFail: () -> Unit) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response: ApiResult<String> = try {
                    // Uses postValue because this block runs on the IO dispatcher, off the main
                    // thread.
                    showLoading.postValue(true)
                    loginRepo.getLoginVerifyCode(mobile, areaCode)
                } catch (e: Throwable) {
                    showLoading.postValue(false)
                    // Returns from withContext, not from launch, so a thrown error reaches the
                    // same check below as a server error.
                    return@withContext ApiException.build(e).toResponse()
                }
                showLoading.postValue(false)
                if (response.code == 987654322) {
                    clearLoginAndRelogin()
                    // Cancelling this scope makes withContext end with a CancellationException, so
                    // the result handling below is skipped after the redirect.
                    cancel()
                }
                response
            }
            // Both must hold. A code of 200 with success false still calls onFail and shows the
            // message.
            if (result.code == 200 && result.success) {
                codeResult.value = true
            } else {
                onFail()
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    val loginResult: MutableLiveData<LoginEntity> = MutableLiveData()
    val wxLoginResult: MutableLiveData<LoginEntity> = MutableLiveData()
    fun phoneLogin(loginRequestBody: LoginRequestBody, onFail: () -> Unit) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response: ApiResult<LoginEntity> = try {
                    showLoading.postValue(true)
                    // The same timestamp is sent in currentTime and hashed into sign together with
                    // the username, so the two fields always agree.
                    val timeStamp = System.currentTimeMillis()
                    loginRequestBody.currentTime = timeStamp
                    val sign = Md5Tool.encoder("${loginRequestBody.username}SIGN_SALT_PLACEHOLDER$timeStamp")
                    loginRequestBody.sign = sign
                    loginRepo.login(loginRequestBody)
                } catch (e: Throwable) {
                    showLoading.postValue(false)
                    return@withContext ApiException.build(e).toResponse()
                }
                showLoading.postValue(false)
                if (response.code == 987654322) {
                    clearLoginAndRelogin()
                    cancel()
                }
                response
            }
            // Only the code is checked here; the success flag is ignored.
            if (result.code == 200) {
                //存储登录信息
                Setting.token = result.data?.accessToken ?: ""
                Setting.name = result.data?.username ?: ""
                Setting.nickName = result.data?.nick ?: ""
                // True only for a non-blank invitationCode. Null and whitespace both give false.
                Setting.hasBind = !result.data?.invitationCode.isNullOrBlank()
                Setting.userId = result.data?.userId?:""
                Setting.gradeCode = result.data?.gradeCode ?: ""
                // Posted after Setting is written, so observers already see the new token and
                // userId.
                loginResult.value = result.data
                // 客服账号登录
                val userInfo = YSFUserInfo().apply {
                    userId = result.data?.userId?:""
                }
                Unicorn.setUserInfo(userInfo)
                // Options are reapplied after the user info changes.
                Unicorn.updateOptions(KiddolApp.application.options())
            } else {
                ToastUtil.showShortToast(result.message)
                onFail()
            }
        }
    }


    /**
     * Shows no loading indicator and takes no failure callback. Failures only show a toast.
     */
    fun wxLoginBindPhone(loginRequestBody: LoginRequestBody) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response: ApiResult<LoginEntity> = try {
                    loginRepo.wxLogin(loginRequestBody)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse()
                }
                if (response.code == 987654322) {
                    clearLoginAndRelogin()
                    cancel()
                }
                response
            }
            if (result.code == 200) {
                wxLoginResult.value = result.data
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    // 登录失效：清除本地登录信息并回到登录页
    private fun clearLoginAndRelogin() {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        // Reset to an empty UserEntity rather than null.
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        val activity = ActivityManager.instance.currentActivity()
        activity?.startActivity(Intent(activity, PhoneLoginActivity::class.java))
        // Finishes the current activity and those below it with the same affinity, leaving the new
        // login page on top.
        activity?.finishAffinity()
    }
}
