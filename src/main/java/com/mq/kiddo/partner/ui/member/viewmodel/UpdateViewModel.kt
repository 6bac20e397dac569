/*
 * Holds the screens' state for upgrading a member grade and for sharing goods, exposing each
 * server result through its own LiveData field. Each public method starts a coroutine, calls
 * UpdateRepo or GoodsDetailRepo, and posts the unwrapped data to the matching field for the UI to
 * observe. getShareQrcode runs two requests one after the other on the IO dispatcher and merges
 * both into a single ShareInfoEntity. A login-expired code there clears the stored session in
 * Setting and sends the user to phone login.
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
import com.mq.kiddo.partner.ui.member.bean.CommitSeniorGradeOrderBean
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean
import com.mq.kiddo.partner.ui.member.bean.WxPaySignBean
import com.mq.kiddo.partner.ui.member.repo.UpdateRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateViewModel : BaseViewModel() {
    /**
     * Both repositories are built lazily on first use, so a screen that never shares goods never
     * creates GoodsDetailRepo.
     */
    private val repo by lazy { UpdateRepo() }
    val commitGradeOrder = MutableLiveData<CommitSeniorGradeOrderBean>()
    val wxPaySign = MutableLiveData<WxPaySignBean>()
    val queryOfflineRemitBean = MutableLiveData<QueryOfflineRemitBean>()
    private val goodsDetailRepo by lazy { GoodsDetailRepo() }
    val goodsDetailResult = MutableLiveData<GoodsEntity>()
    val shareQRCodeResult = MutableLiveData<String>()
    val shareInfo = MutableLiveData<ShareInfoEntity>()

    /**
     * 提交信息，生成订单
     */
    fun commitSeniorGradeOrder(params: HashMap<String, Any>) {
        launch {
            val result = repo.commitSeniorGradeOrder(params)
            // apiData() unwraps the response payload before it is posted for observers.
            commitGradeOrder.value = result.apiData()
        }
    }

    /**
     * 查询线下信息
     */
    fun queryOfflineRemit() {
        launch {
            val result = repo.queryOfflineRemit()
            queryOfflineRemitBean.value = result.apiData()
        }
    }

    /**
     * 商品详情
     */
    fun getGoodDetail(params: HashMap<String, String>) {
        // The second block only sets showLoading to false; when it runs is decided by
        // BaseViewModel's launch.
        launch(
            {
                val result = repo.getGoodsDetail(params)
                val goodsDetail = result.apiData()
                goodsDetailResult.value = goodsDetail
            }, { showLoading.value = false })
    }

    /**
     * 获取分享二维码
     */
    fun getShareQrcode(id: String, type: String, pageUrl: String, pageTitle: String, name: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // A thrown error becomes a response object through ApiException, so the code
                // checks below see the same shape for network failures as for server replies.
                val r = try {
                    // 调用我们的请求方法获取分享二维码
                    goodsDetailRepo.generateShareCode(id, type)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse<String>()
                }
                // 如果返回状态码是登录过期，就跳转到登录页
                if (r.code == 987654322) {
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
                        it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                        // finishAffinity clears the current task's activities so the login page is
                        // the only screen left.
                        it.finishAffinity()
                    }
                    // This cancels the scope of this withContext block after the user has been
                    // sent to login.
                    cancel()
                }
                return@withContext r
            }
            // The short link is only requested once the QR code call has returned, so the two
            // requests never overlap.
            val longUrl =
                withContext(Dispatchers.IO) {
                    val r = try {
                        // 调用我们的请求方法获取分享链接
                        goodsDetailRepo.generateShortLink(pageUrl, pageTitle)
                    } catch (e: Throwable) {
                        return@withContext ApiException.build(e).toResponse<String>()
                    }
                    // 如果返回状态码是登录过期，就跳转到登录页
                    if (r.code == 987654322) {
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
                            it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                            it.finishAffinity()
                        }
                        cancel()
                    }
                    return@withContext r
                }
            val entity = ShareInfoEntity()
            // A QR code failure is shown as a toast and shareQrcode is left unset, but the link
            // result is still applied below.
            if (result.code == 200) {
                entity.shareQrcode = result.data ?: ""
            } else {
                ToastUtil.showShortToast(result.message)
            }

            if (longUrl.code == 200) {
                // The given name is prefixed to the link, so a name of "Hi " and data "abc" gives
                // "Hi abc". A null payload leaves just the name.
                entity.shortLink =name+(longUrl.data ?: "")
            } else {
                // A link failure is kept in linkError rather than shown as a toast, leaving the
                // screen to decide how to report it.
                entity.linkError = longUrl.message
            }
            // shareInfo is posted once, after both requests have finished, whichever of them
            // failed.
            shareInfo.value = entity
        }
    }


    fun getWxPaySign(params: HashMap<String, Any>) {
    }


}
