/*
 * Loads a brand's details, a page of goods and a share QR code, and publishes each result through
 * a LiveData the screen observes. Each method follows the same path. It launches in
 * viewModelScope, runs the GoodsDetailRepo call on Dispatchers.IO, and turns a thrown error into
 * an error response through ApiException. It then returns to the main thread to update LiveData or
 * show a toast with the message. On code 987654322, each method clears the stored Setting login
 * fields, opens PhoneLoginActivity, finishes the current activity's affinity stack and cancels
 * itself, so no LiveData update or toast follows.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.BrandEntity
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *商品品牌列表
 */
class BrandListViewModel : BaseViewModel() {

    /**
     * Built on first use, so the repository is never created unless a request is made.
     */
    private val goodsDetailRepo: GoodsDetailRepo by lazy {
        GoodsDetailRepo()
    }

    /**
     * Updated only when the code is 200 and success is true; on failure it keeps its previous
     * list.
     */
    val goodsResult :MutableLiveData<List<GoodsEntity>> = MutableLiveData<List<GoodsEntity>>()

    /**
     * Set to null on any non-200 result, so observers must treat null as the failure signal.
     */
    val brandResult :MutableLiveData<BrandEntity> = MutableLiveData<BrandEntity>()

    /**
     * Never receives null: a 200 response with no data becomes an empty string.
     */
    val shareCode :MutableLiveData<String> = MutableLiveData<String>()

    /**
     * 品牌分类
     */
    fun brandList(id: String) {
        viewModelScope.launch {
            // withContext suspends until the IO block returns, so result is either the repo
            // response or the converted error, never a thrown exception.
            val result = withContext(Dispatchers.IO) {
                val result = try {
                    goodsDetailRepo.brandList(id)
                } catch (e: Throwable) {
                    // Wraps the throwable as a response, so the code check below handles request
                    // errors like any other non-200 result.
                    return@withContext ApiException.build(e).toResponse()
                }
                // 登录失效：清除登录信息并跳转登录页
                if (result.code == 987654322) {
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    // currentActivity() may be null; the login fields are still cleared, but no
                    // screen is opened.
                    ActivityManager.getInstance().currentActivity()?.apply {
                        startActivity(
                            Intent(
                                this,
                                PhoneLoginActivity::class.java
                            )
                        )
                        finishAffinity()
                    }
                    // Cancels the job running this block, so withContext throws
                    // CancellationException when it finishes. The lines after it never run, and
                    // the returned result is discarded.
                    cancel()
                }
                return@withContext result
            }
            if (result.code == 200) {
                // This runs on the main thread again, so value can be set directly, unlike the
                // postValue calls inside the IO block.
                brandResult.value = result.data
            } else {
                brandResult.value = null
                ToastUtil.showShortToast(result.message)

            }
        }
    }

    fun goodsList(body: GoodsRequestBody) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val result = try {
                    // postValue is required here because this block runs on an IO thread, where
                    // setting value directly would throw.
                    showLoading.postValue(true)
                    goodsDetailRepo.goodsList(body)
                } catch (e: Throwable) {
                    // If the request throws, showLoading is reset to false on this path before
                    // the error response is returned.
                    showLoading.postValue(false)
                    // Converts the error into the paged response form that this branch shares with
                    // the goodsList result.
                    return@withContext ApiException.build(e).toPageResponse()
                }
                // Reached only when the request returned normally.
                showLoading.postValue(false)
                // 登录失效：清除登录信息并跳转登录页
                if (result.code == 987654322) {
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userId = ""
                    Setting.userInfo = UserEntity()
                    val activity = ActivityManager.getInstance().currentActivity()
                    activity?.apply {
                        startActivity(
                            Intent(
                                this,
                                PhoneLoginActivity::class.java
                            )
                        )
                    }
                    // Same effect as calling finishAffinity inside the apply block in brandList;
                    // it is skipped when there is no current activity.
                    activity?.finishAffinity()
                    cancel()
                }
                return@withContext result
            }

            // A 200 response with success set to false still shows the toast and leaves
            // goodsResult unchanged.
            if (result.code == 200 && result.success) {
                goodsResult.value = result.data
            } else {
                ToastUtil.showShortToast(result.message)
            }

        }
    }

    /**
     * 获取二维码
     */
    fun getShareQrcode(id:String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val result = try {
                    showLoading.postValue(true)
                    // For example, id "15" with invitation code "AB12" gives content "15_AB12".
                    val content: String =
                        id + "_" + Setting.userInfo.invitationCode
                    goodsDetailRepo.getShareQrcode(
                        content,
                        "2"
                    )
                } catch (e: Throwable) {
                    showLoading.postValue(false)
                    return@withContext ApiException.build(e).toResponse()
                }
                showLoading.postValue(false)
                // 登录失效：清除登录信息并跳转登录页
                if (result.code == 987654322) {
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
                        startActivity(
                            Intent(
                                this,
                                PhoneLoginActivity::class.java
                            )
                        )
                    }
                    activity?.finishAffinity()
                    // When cancelled here, showLoading is already false and shareCode is not set.
                    cancel()
                }
                return@withContext result
            }

            if (result.code == 200) {
                this@BrandListViewModel.shareCode.value = result.data ?: ""
            } else {
                ToastUtil.showShortToast(result.message)
            }

        }
    }


}
