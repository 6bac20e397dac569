/*
 * Loads the signed-in user's two profile records for the "mine" screen and performs server logout.
 * Each method launches on viewModelScope and runs its repository call on Dispatchers.IO. Any
 * thrown error is turned into a response through ApiException, so every outcome arrives as a
 * response code. When the session-expiry code comes back, the stored login fields in Setting are
 * wiped, PhoneLoginActivity is opened over a closed task, and the coroutine is cancelled.
 * Otherwise results are published to LiveData on the main thread for the screen to observe.
 */
package com.mq.kiddo.partner.ui.main.mine

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.LoginRepo
import com.mq.kiddo.partner.ui.main.home.repo.HomeRepo
import com.mq.kiddo.partner.ui.main.mine.repo.UserRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MineViewModel : BaseViewModel() {
    /**
     * Each repository is created lazily on first use, so a method that is never called never
     * builds its repository.
     */
    private val loginRepo by lazy { LoginRepo() }
    private val userRepo by lazy { UserRepo() }
    private val homeRepo by lazy { HomeRepo() }

    //用户资料
    val userDistInfo = MutableLiveData<UserEntity?>()
    /**
     * Set only when queryInfo returns 200; any other code leaves the previous value and shows no
     * toast.
     */
    val userInfo = MutableLiveData<UserEntity?>()
    /**
     * Only ever set to true; a failed logout is reported by toast instead.
     */
    val logoutResult = MutableLiveData<Boolean>()

    /**
     * Runs two requests in sequence, distributor info first and then queryInfo. A failed first
     * request only shows a toast, and the second request still runs.
     */
    fun getDistUserInfo() {
        viewModelScope.launch {
            val distResult = withContext(Dispatchers.IO) {
                val apiResponse = try {
                    homeRepo.getDistUserInfo()
                } catch (throwable: Throwable) {
                    // Converting the exception into a response lets network failures reach the
                    // same code checks as server replies.
                    ApiException.build(throwable).toResponse()
                }
                //登录失效：清除登录信息并跳转登录页
                if (apiResponse.code == 987654322) {
                    // Resets every stored credential and profile field, including the token, to an
                    // empty or default value.
                    Setting.setName("")
                    Setting.setNickName("")
                    Setting.setPwd("")
                    Setting.setToken("")
                    Setting.setHeadUrl("")
                    Setting.setGradeCode("")
                    Setting.setHasBind(false)
                    Setting.setUserInfo(UserEntity())
                    Setting.setUserId("")
                    // finishAffinity closes the rest of the task, so back cannot return to this
                    // screen. With no current activity, the data is still cleared but no redirect
                    // happens.
                    ActivityManager.getInstance().currentActivity()?.apply {
                        startActivity(Intent(this, PhoneLoginActivity::class.java))
                        finishAffinity()
                    }
                    // Cancels the withContext scope, so withContext throws CancellationException
                    // and the rest of the launch block is skipped, including the toast and the
                    // second request.
                    cancel()
                }
                apiResponse
            }
            if (distResult.code == 200) {
                // This runs on the main dispatcher after withContext returns, so assigning value
                // directly is allowed.
                userDistInfo.value = distResult.data
            } else {
                ToastUtil.showShortToast(distResult.message)
            }

            val result = withContext(Dispatchers.IO) {
                val apiResponse = try {
                    userRepo.queryInfo()
                } catch (throwable: Throwable) {
                    ApiException.build(throwable).toResponse()
                }
                //登录失效：清除登录信息并跳转登录页
                if (apiResponse.code == 987654322) {
                    Setting.setName("")
                    Setting.setNickName("")
                    Setting.setPwd("")
                    Setting.setToken("")
                    Setting.setHeadUrl("")
                    Setting.setGradeCode("")
                    Setting.setHasBind(false)
                    Setting.setUserInfo(UserEntity())
                    Setting.setUserId("")
                    ActivityManager.getInstance().currentActivity()?.apply {
                        startActivity(Intent(this, PhoneLoginActivity::class.java))
                        finishAffinity()
                    }
                    cancel()
                }
                apiResponse
            }
            if (result.code == 200) {
                userInfo.value = result.data
            }
        }
    }

    /**
     * Asks the server to end the session and reports the outcome through logoutResult.
     */
    fun logout() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val apiResponse = try {
                    loginRepo.logout()
                } catch (throwable: Throwable) {
                    ApiException.build(throwable).toResponse()
                }
                //登录失效：清除登录信息并跳转登录页
                if (apiResponse.code == 987654322) {
                    Setting.setName("")
                    Setting.setNickName("")
                    Setting.setPwd("")
                    Setting.setToken("")
                    Setting.setHeadUrl("")
                    Setting.setGradeCode("")
                    Setting.setHasBind(false)
                    Setting.setUserInfo(UserEntity())
                    Setting.setUserId("")
                    ActivityManager.getInstance().currentActivity()?.apply {
                        startActivity(Intent(this, PhoneLoginActivity::class.java))
                        finishAffinity()
                    }
                    cancel()
                }
                apiResponse
            }
            // Any other code shows the server's message and leaves logoutResult unchanged.
            if (result.code == 200 || result.code == 987654322) {
                logoutResult.value = true
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }
}
