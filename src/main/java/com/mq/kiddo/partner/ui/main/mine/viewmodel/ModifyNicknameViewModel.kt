/*
 * Sends a new nickname to the server and tells observers through modifyResult when the server
 * accepts it. modifyNickname wraps the nickname in an otherwise empty UserEntity, calls the
 * repository on the IO dispatcher and converts any thrown error into a response. Code 987654322
 * clears the stored user fields in Setting, opens the phone login screen and stops the coroutine.
 * Otherwise code 200 posts true and any other code shows the message as a toast.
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
 * description:修改昵称ViewModel
 */
class ModifyNicknameViewModel : BaseViewModel() {
    
    private val userRepo by lazy { UserRepo() }
    /**
     * Set only to true, on the viewModelScope thread, so failures never post false.
     */
    val modifyResult = MutableLiveData<Boolean>()

    /**
     * 编辑昵称
     *
     */
    fun modifyNickname(nickname: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // Only nickName is filled in, and the other fields keep UserEntity's defaults
                    // when sent to modifyInfo.
                    val user = UserEntity().apply {
                        this.nickName = nickname
                    }
                    userRepo.modifyInfo(user)
                } catch (e: Throwable) {
                    // Exceptions become a response here, so their code and message flow through
                    // the same checks as a server reply.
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
                            // finishAffinity closes the current activity and the activities below
                            // it in its task with the same affinity, so the login screen is left
                            // on top.
                            finishAffinity()
                        }
                        // Cancelling here makes withContext throw, so the result checks below are
                        // skipped and modifyResult is not set.
                        cancel()
                    }
                }
            }

            if (result.code == 200) {
                modifyResult.value = true
            } else {
               ToastUtil.showShortToast(result.message)
            }
        }
    }
}
