/*
 * Runs the network calls for a phone-login screen: one-key login, the verification-code request,
 * wxLogin and the version check. Each public method launches a coroutine in viewModelScope and
 * runs its repository call on Dispatchers.IO. Any thrown error is turned into a response through
 * ApiException. Back on the main dispatcher, each method puts the data into its own LiveData or
 * shows a toast. All four share one reset path: a response with code 987654322 wipes the stored
 * Setting fields, reopens PhoneLoginActivity and cancels the coroutine. Only the first two calls
 * toggle showLoading from BaseViewModel.
 */
package com.mq.kiddo.partner.ui.login.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.LoginEntity
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.entity.VersionBean
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.LoginRepo
import com.mq.kiddo.partner.ui.main.home.repo.HomeRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 手机登陆
 */
class PhoneLoginViewModel : BaseViewModel() {

    /**
     * Both repositories are created on first use, so a screen that only checks the version never
     * builds a LoginRepo.
     */
    private val homeRepo: HomeRepo by lazy { HomeRepo() }
    private val loginRepo: LoginRepo by lazy { LoginRepo() }

    /**
     * Set on the main thread with the data of a response whose code is 200; observers get nothing
     * when the login fails.
     */
    val loginResult = MutableLiveData<LoginEntity>()

    /**
     * Only ever set to true; a failure shows up as a toast instead of a false value.
     */
    val codeResult = MutableLiveData<Boolean>()

    val wxLoginResult = MutableLiveData<LoginEntity>()

    val versionResult = MutableLiveData<VersionBean>()

    //一键登录
    fun oneKeyLogin(loginRequestBody: LoginRequestBody, onError: () -> Unit) {
        // viewModelScope is cancelled when the ViewModel is cleared, which drops any request still
        // running and its result.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // postValue is needed because this block runs on an IO thread; false is posted
                    // again on both the success path and the catch path, so the loader is hidden
                    // either way.
                    showLoading.postValue(true)
                    loginRepo.login(loginRequestBody).apply {
                        showLoading.postValue(false)
                        // 清除登录信息并返回登录页
                        if (code == 987654322) {
                            Setting.name = ""            // 名字
                            Setting.nickName = ""        // 昵称
                            Setting.pwd = ""             //密码
                            Setting.token = ""           //token
                            Setting.headUrl = ""
                            Setting.gradeCode = ""          //年级编码
                            Setting.hasBind = false
                            Setting.userInfo = UserEntity()
                            Setting.userId = ""

                            // If there is no current activity, the navigation is skipped, but the
                            // Setting fields above have already been cleared.
                            val currentActivity = ActivityManager.getInstance().currentActivity()
                            currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
                            // finishAffinity closes the current activity and the activities below
                            // it in the task, so pressing back does not return to the screen that
                            // was open before.
                            currentActivity?.finishAffinity()
                            // Inside apply this resolves to the withContext scope and cancels the
                            // coroutine, so withContext throws on return and the result handling
                            // below never runs for this response.
                            cancel()
                        }
                    }
                } catch (e: Throwable) {
                    showLoading.postValue(false)
                    // Any exception, such as a network or parse failure, becomes an ordinary
                    // response object, so the code check below handles server errors and client
                    // errors in the same way.
                    ApiException.build(e).toResponse()
                }
            }
            // Any code other than 200 shows the server message and then calls onError, which lets
            // the caller react to the failure.
            if (result.code == 200) {
                loginResult.value = result.data
            } else {
                ToastUtil.showShortToast(result.message)
                onError()
            }
        }
    }


    /**
     * 获取手机验证码
     */
    fun getLoginVerifyCode(mobile: String, areaCode: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    showLoading.postValue(true)
                    loginRepo.getLoginVerifyCode(mobile, areaCode).apply {
                        showLoading.postValue(false)
                        // 清除登录信息并返回登录页
                        if (code == 987654322) {
                            Setting.name = ""            // 名字
                            Setting.nickName = ""        // 昵称
                            Setting.pwd = ""             //密码
                            Setting.token = ""           //token
                            Setting.headUrl = ""
                            Setting.gradeCode = ""          //年级编码
                            Setting.hasBind = false
                            Setting.userInfo = UserEntity()
                            Setting.userId = ""

                            val currentActivity = ActivityManager.getInstance().currentActivity()
                            currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
                            currentActivity?.finishAffinity()
                            cancel()
                        }
                    }
                } catch (e: Throwable) {
                    showLoading.postValue(false)
                    ApiException.build(e).toResponse()
                }
            }
            // Both the code and the success flag must agree; a response with code 200 but success
            // false counts as a failure and only produces a toast.
            if (result.code == 200 && result.success) {
                codeResult.value = true
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    fun wxLogin(loginRequestBody: LoginRequestBody) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // Unlike the two calls above, this request posts no loading indicator.
                    loginRepo.wxLogin(loginRequestBody).apply {
                        // 清除登录信息并返回登录页
                        if (code == 987654322) {
                            Setting.name = ""            // 名字
                            Setting.nickName = ""        // 昵称
                            Setting.pwd = ""             //密码
                            Setting.token = ""           //token
                            Setting.headUrl = ""
                            Setting.gradeCode = ""          //年级编码
                            Setting.hasBind = false
                            Setting.userInfo = UserEntity()
                            Setting.userId = ""

                            val currentActivity = ActivityManager.getInstance().currentActivity()
                            currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
                            currentActivity?.finishAffinity()
                            cancel()
                        }
                    }
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }
            }
            // On failure only a toast is shown, and wxLoginResult keeps whatever value it had
            // before.
            if (result.code == 200) {
                wxLoginResult.value = result.data
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    /**
     * Fetches the version data from HomeRepo without showing a loading indicator.
     */
    fun versionConfig() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    homeRepo.versionState().apply {
                        // 清除登录信息并返回登录页
                        if (code == 987654322) {
                            Setting.name = ""            // 名字
                            Setting.nickName = ""        // 昵称
                            Setting.pwd = ""             //密码
                            Setting.token = ""           //token
                            Setting.headUrl = ""
                            Setting.gradeCode = ""          //年级编码
                            Setting.hasBind = false
                            Setting.userInfo = UserEntity()
                            Setting.userId = ""

                            val currentActivity = ActivityManager.getInstance().currentActivity()
                            currentActivity?.startActivity(Intent(currentActivity, PhoneLoginActivity::class.java))
                            currentActivity?.finishAffinity()
                            cancel()
                        }
                    }
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }
            }
            // Failures are ignored silently, with no toast; for example, after a network error
            // versionResult keeps its earlier value, or stays unset if it had none.
            if (result.code == 200) {
                versionResult.value = result.data
            }
        }
    }
}
