/*
 * Backs the new-arrivals screen: each query runs in viewModelScope and publishes its outcome to
 * one LiveData for the screen to observe. A response counts as good only when its code is 200. On
 * any other code both fields get null, so observers must treat null as failure. Only a failed
 * goods page also shows the server's message as a toast.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.BannerRequestBody
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsNewlyRequestBody
import com.mq.kiddo.partner.ui.goods.repo.GoodsRepo
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.launch

/**
 * New arrivals: the banner above the tabs and the paged new-goods list of each tab.
 */
class GoodsNewlyViewModel : BaseViewModel() {
    /**
     * Created on first use and then shared by both queries.
     */
    val repo: GoodsRepo by lazy { GoodsRepo() }

    /** null on failure; an empty list hides the banner */
    val bannerResult = MutableLiveData<List<BannerEntity>?>()

    /** one page of new goods, null on failure */
    val newlyGoodsResult = MutableLiveData<List<GoodsEntity>?>()

    /**
     * Publishes null for any code other than 200 and shows no toast, so a failed banner looks the
     * same to observers as a missing one.
     */
    fun queryBanner(type: String) {
        viewModelScope.launch {
            val result = apiCall { repo.queryBanner(BannerRequestBody(type)) }
            bannerResult.value = if (result.code == 200) result.data else null
        }
    }

    /**
     * Each call publishes a single page, and the caller owns the paging fields in body. Observers
     * receive pages one at a time, not a growing list.
     */
    fun queryItemNewPool(body: GoodsNewlyRequestBody) {
        viewModelScope.launch {
            val result = apiPageCall { repo.queryItemNewPool(body) }
            if (result.code == 200) {
                newlyGoodsResult.value = result.data
            } else {
                newlyGoodsResult.value = null
                ToastUtil.showShortToast(result.message)
            }
        }
    }
}
