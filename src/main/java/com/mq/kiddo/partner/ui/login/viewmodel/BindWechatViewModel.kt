/*
 * Sends a WeChat authorization code to LoginRepo on the IO dispatcher and publishes the outcome
 * through bindWechatResult. Any thrown error is turned into a response object, so success and
 * failure take the same path. One reserved response code instead wipes every stored login field,
 * opens PhoneLoginActivity and cancels the coroutine without publishing.
 */
package com.mq.kiddo.partner.ui.login.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.LoginRepo
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BindWechatViewModel : BaseViewModel() {
    /**
     * Created on the first bindWechat call.
     */
    private val loginRepo: LoginRepo by lazy { LoginRepo() }

    /**
     * Set only on the main dispatcher after withContext returns: true only when the code is 200
     * and the data is true.
     */
    val bindWechatResult = MutableLiveData<Boolean>()

    fun bindWechat(code: String){
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO){
                try {
                    loginRepo.bindWechat(code)
                }catch (e: Throwable){
                    // ApiException builds a response, so the code checks below run for network
                    // errors as well as server replies.
                    ApiException.build(e).toResponse()
                }.apply {
                    // Session expired: clear the stored user and go back to login
                    if (this.code == 987654322){
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""
                        ActivityManager.getInstance().currentActivity()?.also {
                            it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                            // finishAffinity also finishes the activities below this one in the
                            // task that share its affinity.
                            it.finishAffinity()
                        }
                        // This cancels the withContext scope, so withContext ends with a
                        // CancellationException and the code below never sets bindWechatResult.
                        cancel()
                    }
                }
            }
            // For example, code 200 with null data publishes false.
            if (response.code == 200){
                bindWechatResult.value = response.data ?: false
            }else{
                bindWechatResult.value = false
            }
        }
    }
}
