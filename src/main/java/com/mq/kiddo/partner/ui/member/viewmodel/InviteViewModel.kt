/*
 * Loads invite QR codes, goods details and share information from two repositories and publishes
 * each result through its own LiveData for the UI to observe. The first two calls go through the
 * base class's launch helper and store the unwrapped API data. The share call runs two IO requests
 * one after the other and combines them into a single ShareInfoEntity. If either response carries
 * the session-ending code, stored user settings are cleared, the app returns to phone login, and
 * the coroutine is cancelled.
 */
package com.mq.kiddo.partner.ui.member.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.member.repo.InviteRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InviteViewModel : BaseViewModel() {
    /**
     * Created on first use, so a view model that never loads anything builds no repository.
     */
    private val repo: InviteRepo by lazy {
        InviteRepo()
    }
    internal val goodsDetailRepo: GoodsDetailRepo by lazy {
        GoodsDetailRepo()
    }
    val shareQRCodeResult: MutableLiveData<String> = MutableLiveData()
    val inviteQRCodeResult: MutableLiveData<String> = MutableLiveData()
    val goodsDetailResult: MutableLiveData<GoodsEntity> = MutableLiveData()
    val shareInfo: MutableLiveData<ShareInfoEntity> = MutableLiveData()

    /**
     * Stores the unwrapped data in inviteQRCodeResult. The second lambda passed to launch only
     * resets showLoading to false.
     */
    fun getInviteQRCode(params: HashMap<String, Any>) {
        launch({
            val result = repo.getShareQRCode(params)
            inviteQRCodeResult.value = result.apiData()
        }, {
            showLoading.value = false
        })
    }

    /**
     * Uses the same launch pattern as getInviteQRCode, but fills goodsDetailResult.
     */
    fun getGoodDetail(params: HashMap<String, String>) {
        launch({
            val result = repo.getGoodsDetail(params)
            goodsDetailResult.value = result.apiData()
        }, {
            showLoading.value = false
        })
    }

    /**
     * The QR code request always finishes before the short-link request starts. The name argument
     * is only used as a prefix for the short link.
     */
    fun getShareQrcode(
        id: String, type: String,
        pageUrl: String, pageTitle: String, name: String
    ) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    goodsDetailRepo.generateShareCode(
                        id, type
                    )
                } catch (e: Throwable) {
                    // Turns any thrown error into an ordinary response and returns it straight
                    // away. This skips the apply block below, so only a real server response can
                    // trigger the logout path.
                    return@withContext ApiException.build(e).toResponse()
                }.apply {
                    // Session no longer valid: clear the stored user and go back to login
                    if (this.code == 987654322) {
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
                        activity?.let {
                            val intent = Intent(activity, PhoneLoginActivity::class.java)
                            activity.startActivity(intent)
                            activity.finishAffinity()
                        }
                        // Cancelling here makes withContext end with cancellation instead of a
                        // value, so the following request and the shareInfo update never run.
                        coroutineContext.cancel()
                    }
                }
            }
            val result2 = withContext(Dispatchers.IO) {
                try {
                    goodsDetailRepo.generateShortLink(
                        pageUrl,
                        pageTitle
                    )
                } catch (e: Throwable) {
                    // Works like the QR code request: a failure becomes a response that the checks
                    // below inspect instead of a crash.
                    return@withContext ApiException.build(e).toResponse()
                }.apply {
                    // Session no longer valid: clear the stored user and go back to login
                    if (this.code == 987654322) {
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
                        activity?.let {
                            val intent = Intent(activity, PhoneLoginActivity::class.java)
                            activity.startActivity(intent)
                            activity.finishAffinity()
                        }
                        coroutineContext.cancel()
                    }
                }
            }
            // The entity is published even when one or both requests fail; only the fields of
            // successful parts are filled.
            val entity = ShareInfoEntity()
            if (result.code == 200) {
                entity.shareQrcode = result.data ?: ""
            } else {
                // A failed QR code is reported to the user right away, while a failed short link
                // is stored on the entity instead.
                ToastUtil.showShortToast(result.message)
            }
            if (result2.code == 200) {
                // For example, name "abc" and data "/x" give "abc/x"; if data is null, the link is
                // just "abc".
                entity.shortLink = "$name${result2.data ?: ""}"
            } else {
                entity.linkError = result2.message
            }
            shareInfo.value = entity
        }
    }
}
