/*
 * Loads theme activity goods for a request body and publishes them through themeResult.
 * queryThemeActivity runs the repository call on the IO dispatcher and turns any thrown error into
 * a failed page response. On one specific response code it clears the stored login fields in
 * Setting and sends the current screen to PhoneLoginActivity. Back on the main thread, only code
 * 200 publishes data; any other code publishes null and shows the server message.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.GoodsThemeEntity
import com.mq.kiddo.partner.entity.GoodsThemeRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.repo.GoodsRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodsThemeViewModel : BaseViewModel() {
    val repo: GoodsRepo by lazy { GoodsRepo() }
    /**
     * Holds the latest result; null means the last query failed, so observers cannot tell a
     * failure from a missing payload except by this null.
     */
    val themeResult = MutableLiveData<List<GoodsThemeEntity>?>()

    fun queryThemeActivity(body: GoodsThemeRequestBody) {
        viewModelScope.launch {
            val res = withContext(Dispatchers.IO) {
                try {
                    repo.queryActivity(body)
                } catch (e: Throwable) {
                    // Returning here skips the apply block, so a response built from an exception
                    // never reaches the logout branch.
                    return@withContext ApiException.build(e).toPageResponse<List<GoodsThemeEntity>>()
                }.apply {
                    if (code == 987654322) {
                        // Token 失效
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""
                        // If no activity is current, only the stored fields are cleared and no
                        // login screen is opened.
                        ActivityManager.getInstance().currentActivity()?.let {
                            it.startActivity(
                                Intent(
                                    it,
                                    PhoneLoginActivity::class.java
                                )
                            )
                            it.finishAffinity()
                        }
                        // Cancels the IO scope, so withContext does not return normally and the
                        // 200 check below is skipped.
                        cancel()
                    }
                }
            }

            if (res.code == 200) {
                themeResult.value = res.data
            } else {
                themeResult.value = null
                ToastUtil.showShortToast(res.message)
            }
        }
    }
}
