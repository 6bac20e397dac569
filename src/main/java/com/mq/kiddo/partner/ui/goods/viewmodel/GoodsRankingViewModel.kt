/*
 * Loads the data for a goods ranking screen: banner entries, ranking categories and hot-ranked
 * goods, each exposed through its own LiveData. Every query launches in viewModelScope and calls
 * GoodsRepo on the IO dispatcher. Back on the main side, code 200 sets the data and any other code
 * sets null. In each query, code 987654322 clears the stored login fields in Setting, opens
 * PhoneLoginActivity and cancels the work. The three query methods do not depend on each other and
 * can be called in any order.
 */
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
import com.mq.kiddo.partner.entity.GoodsRankRequestBody
import com.mq.kiddo.partner.entity.GoodsRankTypeEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.repo.GoodsRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodsRankingViewModel : BaseViewModel() {

    /**
     * Created on first access, and the same instance then serves all three queries.
     */
    val repo: GoodsRepo by lazy {
        GoodsRepo()
    }

    /**
     * banner
     */
    val bannerResult = MutableLiveData<List<BannerEntity>>()

    /**
     * The type is passed unchanged inside a BannerRequestBody; observers of bannerResult receive
     * either the list or null.
     */
    fun queryBanner(type: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response = try {
                    repo.queryBanner(BannerRequestBody(type))
                } catch (e: Throwable) {
                    // A thrown error, such as a network failure, becomes a response object here
                    // instead of escaping the coroutine, so it still goes through the code checks
                    // below.
                    return@withContext ApiException.build(e).toResponse()
                }
                // session expired: clear the stored login and go back to the login screen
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
                    // When there is no current activity, only the stored fields are cleared.
                    // finishAffinity also finishes the activities below this one in the task that
                    // share its affinity, so Back does not lead into them.
                    ActivityManager.instance.currentActivity()?.let { ck ->
                        ck.startActivity(Intent(ck, PhoneLoginActivity::class.java))
                        ck.finishAffinity()
                    }
                    // Cancelling the withContext job makes withContext throw
                    // CancellationException, so the LiveData assignment below never runs for this
                    // response.
                    cancel()
                }
                response
            }
            // This runs on the main dispatcher used by viewModelScope, which setting
            // LiveData.value requires.
            if (result.code == 200) {
                bannerResult.value = result.data
            } else {
                // Null replaces any earlier list, so observers must treat null as a failed load.
                bannerResult.value = null
            }
        }
    }

    val rankCategoryResult = MutableLiveData<List<GoodsRankTypeEntity>>()

    /**
     * Same flow as queryBanner but with no request body; the result goes to rankCategoryResult.
     */
    fun queryFrontCategoryTree() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response = try {
                    repo.queryFrontCategoryTree()
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse()
                }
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
                    ActivityManager.instance.currentActivity()?.let { ck ->
                        ck.startActivity(Intent(ck, PhoneLoginActivity::class.java))
                        ck.finishAffinity()
                    }
                    cancel()
                }
                response
            }
            if (result.code == 200) {
                rankCategoryResult.value = result.data
            } else {
                rankCategoryResult.value = null
            }
        }
    }

    val rankGoodsResult = MutableLiveData<List<GoodsEntity>>()

    /**
     * Same flow again, except that caught errors are converted with toPageResponse instead of
     * toResponse.
     */
    fun queryItemHotRank(body: GoodsRankRequestBody) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val response = try {
                    repo.queryItemHotRank(body)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toPageResponse()
                }
                // This logout block is repeated in each query, so any change to it must be made in
                // all three places.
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
                    ActivityManager.instance.currentActivity()?.let { ck ->
                        ck.startActivity(Intent(ck, PhoneLoginActivity::class.java))
                        ck.finishAffinity()
                    }
                    cancel()
                }
                response
            }
            if (result.code == 200) {
                rankGoodsResult.value = result.data
            } else {
                rankGoodsResult.value = null
                // Only this query shows the failure message to the user; the other two only set
                // null.
                ToastUtil.showShortToast(result.message)
            }
        }
    }
}
