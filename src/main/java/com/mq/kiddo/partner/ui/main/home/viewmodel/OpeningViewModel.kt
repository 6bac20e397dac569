/*
 * Loads the splash-screen data and publishes it through screenData. queryScreen runs the request
 * on Dispatchers.IO inside viewModelScope and applies the same code 987654322 reset of Setting and
 * jump to PhoneLoginActivity as the request helpers. It then posts either the server's
 * ScreenEntity or a blank placeholder on the main thread.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.ScreenEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.home.repo.HomeRepo
import com.mq.kiddo.partner.util.Setting
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启屏页
 *
 */
class OpeningViewModel : BaseViewModel() {

    internal val homeRepo by lazy { HomeRepo() }

    /**
     * This gets a value whenever queryScreen finishes normally: real data on success, otherwise a
     * placeholder. Observers therefore do not need a separate failure signal.
     */
    val screenData = MutableLiveData<ScreenEntity>()

    fun queryScreen() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) queryScreen@{
                return@queryScreen try {
                    val commonParam = mutableMapOf<String, String>().apply {
                        put("appType", "1")
                    }
                    homeRepo.queryScreen(commonParam)
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }.apply {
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

                        ActivityManager.getInstance().currentActivity()?.let { activity ->
                            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java))
                            activity.finishAffinity()
                        }
                        // The receiver here is the withContext block's scope. Cancelling it makes
                        // withContext throw CancellationException, so the screenData branches
                        // below do not run.
                        cancel()
                    }
                }
            }
            // Code 200 with data posts that data. Code 200 with null data, or any non-200 code,
            // posts the placeholder ScreenEntity of empty strings and zeros.
            if (result.code == 200) {
                if (result.data == null) {
                    screenData.value = ScreenEntity("", "", "", 0, 0.0)
                } else {
                    screenData.value = result.data
                }
            } else {
                screenData.value = ScreenEntity("", "", "", 0, 0.0)
            }
        }
    }
}
