/*
 * Loads two home settings into LiveData: a category switch fetched through the user API, and a tab
 * on/off flag fetched through MainRepo on the IO dispatcher. Views observe tabResult and
 * categorySwitchResult. When the tab query returns the session-expired code, queryJsonObj also
 * clears the saved login fields in Setting, opens PhoneLoginActivity from the current activity,
 * finishes its task and stops before tabResult is set.
 */
package com.mq.kiddo.partner

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.CategorySwitch
import com.mq.kiddo.partner.entity.HomeTabSwitchEntity
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity

import android.content.Intent

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel : BaseViewModel() {
    /**
     * The repository is created only on the first queryJsonObj call and then reused.
     */
    private val mainRepo: MainRepo by lazy {
        MainRepo()
    }


    val tabResult = MutableLiveData<Boolean>()
    val categorySwitchResult = MutableLiveData<CategorySwitch>()

    fun pageConfig(params: HashMap<String, String>) {
        launch {
            RetrofitHelper.userApi.categorySwitch(params).apiData<CategorySwitch>()
                .let { categorySwitchResult.value = it }
        }
    }

    fun queryJsonObj() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                // A thrown exception becomes a typed error response through ApiException.build, so
                // the check and the tabResult update below still run instead of the coroutine
                // failing.
                val response = runCatching {
                    mainRepo.queryJsonObj()
                }.getOrElse {
                    return@withContext ApiException.build(it).toResponse<HomeTabSwitchEntity>()
                }
                // Session expired: clear the stored user and go back to login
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
                    ActivityManager.getInstance().currentActivity()?.apply {
                        startActivity(
                            Intent(
                                this,
                                PhoneLoginActivity::class.java,
                            )
                        )
                        finishAffinity()
                    }
                    // Cancelling the withContext scope makes withContext end with a
                    // CancellationException, so the outer coroutine stops and tabResult is left
                    // unchanged after logout.
                    cancel()
                }
                response
            }
            response.data.run {
                // True only when the code is 200, data is present and is_open is 1; for example, a
                // 200 response with is_open 0 posts false.
                tabResult.value =
                    response.code == 200 && this != null && this!!.is_open == 1

            }
        }
    }
}
