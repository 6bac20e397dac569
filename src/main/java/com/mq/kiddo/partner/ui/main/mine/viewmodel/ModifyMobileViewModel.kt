/*
 * Requests a verification code for changing the phone number and reports success through
 * codeResult. getVerifyCode calls the repository on the IO dispatcher and turns any thrown error
 * into a response. On code 987654322 it clears the stored user fields in Setting and sends the
 * current activity to the phone login screen. Otherwise, back on the viewModelScope thread, code
 * 200 posts true and any other code shows the response message as a toast.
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

/**
 * description: 修改手机号
 */
class ModifyMobileViewModel : BaseViewModel() {

    /**
     * Created on first use, which happens inside the IO block of getVerifyCode.
     */
    private val userRepo by lazy { UserRepo() }

    /**
     * Only ever set to true; a failed request leaves it unchanged and shows a toast instead.
     */
    val codeResult = MutableLiveData<Boolean>()

    /**
     * 获取验证码
     *
     */
    fun getVerifyCode(phone: String, areaCode: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    userRepo.sendModifyVerifyCode(phone, areaCode)
                } catch (e: Throwable) {
                    // Any failure becomes a response object, so the code checks below treat
                    // exceptions and server replies the same way.
                    ApiException.build(e).toResponse()
                }.apply {
                    // 登录失效：清空本地用户信息并跳转登录页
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
                        val activity = ActivityManager.getInstance().currentActivity()
                        activity?.apply {
                            val intent = Intent(activity, PhoneLoginActivity::class.java)
                            startActivity(intent)
                            finishAffinity()
                        }
                        // This cancels the withContext scope, so withContext throws and neither
                        // the success branch nor the toast below runs.
                        cancel()
                    }
                }
            }

            if (result.code == 200) {
                codeResult.value = true
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }
}
