/*
 * Fetches page and goods data through HomeRepo and publishes the results to LiveData that the UI
 * observes. Each public method launches in viewModelScope and runs its repository call on
 * Dispatchers.IO. Any thrown error is turned into a response object by ApiException. Back on the
 * launching dispatcher, the method then either sets a LiveData value or shows the response message
 * as a toast. All four methods share the same branch for response code 987654322: the stored user
 * settings are wiped, the login screen is started and the current task is finished, and then the
 * coroutine is cancelled.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.FormData
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.NormalPageEntity
import com.mq.kiddo.partner.entity.NormalPageListEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.home.repo.HomeRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DynamicViewModel : BaseViewModel() {

    /**
     * Created on first use by lazy, so a view model that never issues a request never builds a
     * HomeRepo.
     */
    private val homeRepo by lazy { HomeRepo() }

    /**
     * Set only by queryReleasePage, to the release page id and the page id joined by a hyphen.
     */
    val key = MutableLiveData<String>()
    val pageData = MutableLiveData<NormalPageEntity>()
    /**
     * Emitted by goodsListKey; each value carries the Int key passed to that call, so observers
     * can tell which call produced it.
     */
    val goodsListKey = MutableLiveData<NormalPageListEntity>()
    /**
     * Emitted by goodsListLast with the decorated goods list only, without a key.
     */
    val goodsListLast = MutableLiveData<MutableList<GoodsEntity>>()

    fun queryReleasePage(id: String) {
        viewModelScope.launch {
            // Catching Throwable means a network or parsing failure never escapes the coroutine;
            // ApiException.build turns it into a response whose code and message go through the
            // same checks as a server reply.
            val commonResponse = withContext(Dispatchers.IO) {
                try {
                    homeRepo.queryReleasePage(id)
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }.also {
                    // token invalid: clear the user and go back to login
                    if (it.code == 987654322) {
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""
                        // currentActivity may be null; in that case the settings are still
                        // cleared, but no navigation happens.
                        ActivityManager.getInstance().currentActivity()?.run {
                            startActivity(Intent(this, PhoneLoginActivity::class.java))
                            //销毁所有页面
                            finishAffinity()
                        }
                        // cancel() cancels the withContext scope, so withContext throws
                        // CancellationException when it returns and the rest of the launch block,
                        // including the toast, does not run.
                        cancel()
                    }
                }
            }
            // Only code 200 counts as success here; if data is null, run is skipped and key keeps
            // its previous value.
            if (commonResponse.code == 200) {
                commonResponse.data?.run {
                    // For example, an id of "12" and a pageId of "7" give the key "12-7".
                    key.value = releasePageDTO.id + "-" + releasePageDTO.pageId
                }
            } else {
                ToastUtil.showShortToast(commonResponse.message)
            }
        }
    }

    fun queryNormalPage(key: String) {
        viewModelScope.launch {
            val commonResponse = withContext(Dispatchers.IO) {
                try {
                    homeRepo.queryNormalPage(key)
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }.also {
                    // token invalid: clear the user and go back to login
                    if (it.code == 987654322) {
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""
                        ActivityManager.getInstance().currentActivity()?.run {
                            startActivity(Intent(this, PhoneLoginActivity::class.java))
                            //销毁所有页面
                            finishAffinity()
                        }
                        cancel()
                    }
                }
            }
            if (commonResponse.code == 200) {
                // data is assigned as it is, so a null body is posted to observers as null.
                pageData.value = commonResponse.data
            } else {
                ToastUtil.showShortToast(commonResponse.message)
            }
        }
    }


    fun goodsListKey(
        body: GoodsRequestBody, key: Int, formData: FormData
    ) {
        viewModelScope.launch {
            val pageCommonResponse = withContext(Dispatchers.IO) {
                try {
                    homeRepo.goodsList(body)
                } catch (e: Throwable) {
                    ApiException.build(e).toPageResponse()
                }.also {
                    // token invalid: clear the user and go back to login
                    if (it.code == 987654322) {
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""
                        ActivityManager.getInstance().currentActivity()?.run {
                            startActivity(Intent(this, PhoneLoginActivity::class.java))
                            //销毁所有页面
                            finishAffinity()
                        }
                        cancel()
                    }
                }
            }
            // Both the code and the success flag must pass; otherwise the message is toasted and
            // goodsListKey keeps its previous value.
            if (pageCommonResponse.code != 200 || !pageCommonResponse.success) {
                ToastUtil.showShortToast(pageCommonResponse.message)
                return@launch
            }
            val data = NormalPageListEntity()
            data.key = key
            val list = pageCommonResponse.data
            // Each goods item gets the four display fields from formData, with null fields turned
            // into empty strings, so these fields are never null on emitted items.
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    it.buyBtn = formData.buyBtn ?: ""
                    it.titleRadio = formData.titleRadio ?: ""
                    it.priceRadio = formData.priceRadio ?: ""
                    it.markPriceRadio = formData.markPriceRadio ?: ""
                }
                data.data = list.toMutableList()
            } else {
                // A null or empty list still emits a result with an empty list, so observers still
                // receive the key when there are no goods.
                data.data = ArrayList()
            }
            goodsListKey.value = data
        }
    }

    /**
     * Makes the same request and applies the same formData decoration as goodsListKey, but the
     * result has no key and replaces the value of goodsListLast.
     */
    fun goodsListLast(body: GoodsRequestBody, formData: FormData) {
        viewModelScope.launch {
            val pageCommonResponse = withContext(Dispatchers.IO) {
                try {
                    homeRepo.goodsList(body)
                } catch (e: Throwable) {
                    ApiException.build(e).toPageResponse()
                }.also {
                    // token invalid: clear the user and go back to login
                    if (it.code == 987654322) {
                        Setting.name = ""
                        Setting.nickName = ""
                        Setting.pwd = ""
                        Setting.token = ""
                        Setting.headUrl = ""
                        Setting.gradeCode = ""
                        Setting.hasBind = false
                        Setting.userInfo = UserEntity()
                        Setting.userId = ""
                        ActivityManager.getInstance().currentActivity()?.run {
                            startActivity(Intent(this, PhoneLoginActivity::class.java))
                            //销毁所有页面
                            finishAffinity()
                        }
                        cancel()
                    }
                }
            }
            // Only the success flag is checked here, not the code, so a reply with success true is
            // accepted whatever its code is.
            if (pageCommonResponse.success) {
                val list = pageCommonResponse.data
                if (!list.isNullOrEmpty()) {
                    list.forEach {
                        it.buyBtn = formData.buyBtn ?: ""
                        it.titleRadio = formData.titleRadio ?: ""
                        it.priceRadio = formData.priceRadio ?: ""
                        it.markPriceRadio = formData.markPriceRadio ?: ""
                    }
                    goodsListLast.value = list.toMutableList()
                } else {
                    // A missing or empty list still emits, as an empty ArrayList, so observers can
                    // clear what they show.
                    goodsListLast.value = ArrayList()
                }
            } else {
                ToastUtil.showShortToast(pageCommonResponse.message)
            }
        }
    }

}
