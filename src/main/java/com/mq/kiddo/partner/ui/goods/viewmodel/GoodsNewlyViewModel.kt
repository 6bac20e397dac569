package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.BannerRequestBody
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsNewlyRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.repo.GoodsRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * New arrivals: the banner above the tabs and the paged new-goods list of each tab.
 */
class GoodsNewlyViewModel : BaseViewModel() {
    val repo: GoodsRepo by lazy { GoodsRepo() }

    /** null on failure; an empty list hides the banner */
    val bannerResult = MutableLiveData<List<BannerEntity>?>()

    /** one page of new goods, null on failure */
    val newlyGoodsResult = MutableLiveData<List<GoodsEntity>?>()

    fun queryBanner(type: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response = try {
                    repo.queryBanner(BannerRequestBody(type))
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse()
                }
                checkSession(response.code)
                response
            }
            bannerResult.value = if (result.code == 200) result.data else null
        }
    }

    fun queryItemNewPool(body: GoodsNewlyRequestBody) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response = try {
                    repo.queryItemNewPool(body)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toPageResponse()
                }
                checkSession(response.code)
                response
            }
            if (result.code == 200) {
                newlyGoodsResult.value = result.data
            } else {
                newlyGoodsResult.value = null
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    /** session expired: clear the stored login, go to login and stop the caller */
    private fun CoroutineScope.checkSession(code: Int) {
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
            ActivityManager.instance.currentActivity()?.let { ck ->
                ck.startActivity(Intent(ck, PhoneLoginActivity::class.java))
                ck.finishAffinity()
            }
            cancel()
        }
    }
}
