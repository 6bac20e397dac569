/*
 * Fetches SKU price details for one item and publishes them through skuPriceInfoResult.
 * querySkuPriceInfo runs the repository call on the IO dispatcher and converts any thrown error
 * into a failed response. On one specific response code it clears the stored login fields and
 * opens PhoneLoginActivity. Only one price request is kept alive at a time, tracked through
 * skuJob.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.GoodPriceInfoBean
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 商品详情获取Sku详情
 */
class SkuViewModel : BaseViewModel() {
    /**
     * Handle of the in-flight price request; it is replaced on each call so that the older request
     * can be cancelled.
     */
    private var skuJob: Job? = null
    val repo: GoodsDetailRepo by lazy { GoodsDetailRepo() }
    val skuPriceInfoResult = MutableLiveData<List<GoodPriceInfoBean>?>()
    
    /**
     * 获取商品的sku价格详情
     */
    fun querySkuPriceInfo(itemId: String, skuId: String, itemMarkTypeList: List<String>) {
        // Cancelling first keeps results in call order. For example, if SKU A is requested and
        // then SKU B before A returns, A's job is cancelled, so A's price cannot overwrite B's.
        skuJob?.cancel()
        skuJob = viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    repo.querySkuPriceInfo(itemId, skuId, itemMarkTypeList)
                } catch (e: Throwable) {
                    // Returning here bypasses the apply block, so errors that arrive as exceptions
                    // never trigger the logout branch.
                    return@withContext ApiException.build(e).toResponse<List<GoodPriceInfoBean>>()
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
                        ActivityManager.getInstance().currentActivity()?.let {
                            it.startActivity(
                                Intent(
                                    it,
                                    PhoneLoginActivity::class.java
                                )
                            )
                            it.finishAffinity()
                        }
                        // Cancels the IO scope, so withContext does not complete normally and no
                        // value is posted below.
                        cancel()
                    }
                }
            }
            if (response.code == 200) {
                skuPriceInfoResult.value = response.data
            } else {
                // Failures post null with no message shown, so callers only learn that no price
                // list is available.
                skuPriceInfoResult.value = null
            }
        }
    }
}
