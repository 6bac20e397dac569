/*
 * Wraps home-screen network requests as suspend functions. Each one forwards to either the goods
 * API or the user API held by RetrofitHelper, and returns that call's ApiResult or
 * ApiResultWithPage unchanged. Most methods first build a small parameter map from their
 * arguments. The others pass a caller's map or request body straight through. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.mq.kiddo.partner.ui.main.home.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.HomeRecommendEntity
import com.mq.kiddo.partner.entity.HomeTabSwitchEntity
import com.mq.kiddo.partner.entity.NormalPageEntity
import com.mq.kiddo.partner.entity.PageEntity
import com.mq.kiddo.partner.entity.ScreenEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.entity.VersionBean
import com.mq.kiddo.partner.network.RetrofitHelper

class HomeRepo {

    /**
     * The timestamp is sent under the recommendDate key, in a Long-valued map rather than the
     * String maps used by the other methods.
     */
    suspend fun homeRecommend(timestamp: Long): ApiResult<List<HomeRecommendEntity>> {
        val map = mutableMapOf<String, Long>()
        map["recommendDate"] = timestamp
        return RetrofitHelper.goodsApi.homeRecommend(map)
    }

    suspend fun getDistUserInfo(): ApiResult<UserEntity> {
        return RetrofitHelper.userApi.getDistUserInfo()
    }

    suspend fun unreadMessageNum(): ApiResult<Int> {
        val map = mutableMapOf<String, String>()
        // clientType is always sent as the fixed string "1", and callers cannot override it.
        map["clientType"] = "1"
        return RetrofitHelper.userApi.unreadMessageNum(map)
    }

    suspend fun userMaxCommissionRatio(): ApiResult<Double> {
        return RetrofitHelper.userApi.userMaxCommissionRatio()
    }

    suspend fun getShareQrcode(id: String, type: String): ApiResult<String> {
        val map = mutableMapOf<String, String>()
        map["id"] = id
        map["type"] = type
        return RetrofitHelper.goodsApi.getShareCode(map)
    }

    suspend fun queryReleasePage(id: String): ApiResult<PageEntity> {
        val map = mutableMapOf<String, String>()
        map["id"] = id
        return RetrofitHelper.goodsApi.queryReleasePage(map)
    }

    suspend fun queryNormalPage(key: String): ApiResult<NormalPageEntity> {
        val map = mutableMapOf<String, String>()
        map["key"] = key
        return RetrofitHelper.goodsApi.queryNormalPage(map)
    }

    suspend fun goodsList(body: GoodsRequestBody): ApiResultWithPage<List<GoodsEntity>> {
        return RetrofitHelper.goodsApi.goodsPageList(body)
    }

    /**
     * This makes the same goodsApi.queryNormalPage request as queryNormalPage and getPage, but
     * sends the caller's map exactly as given, with no key added.
     */
    suspend fun getJsonObj(params: Map<String, String>): ApiResult<NormalPageEntity> {
        return RetrofitHelper.goodsApi.queryNormalPage(params)
    }

    suspend fun getPage(key: String, region: String?): ApiResult<NormalPageEntity> {
        // A null region becomes an empty string rather than being left out, so both keys are
        // always sent. For example, getPage("home", null) sends key=home and region="".
        return RetrofitHelper.goodsApi.queryNormalPage(mapOf("key" to key, "region" to (region ?: "")))
    }

    suspend fun queryDocJsonObj(params: Map<String, String>):ApiResult<HomeTabSwitchEntity> {
        return RetrofitHelper.goodsApi.queryJsonObj(params)
    }

    suspend fun queryScreen(params: Map<String, String>): ApiResult<ScreenEntity> {
        return RetrofitHelper.userApi.queryScreen(params)
    }

    suspend fun queryBanner(type:String): ApiResult<List<BannerEntity>> {
        val params=mutableMapOf<String,String>()
        params["type"]=type
        return RetrofitHelper.goodsApi.queryBanner(params)
    }

    suspend fun versionState(): ApiResult<VersionBean> {
        val map = mutableMapOf<String, String>()
        // The version config is always fetched with the fixed key ANDROID_VERSION_B.
        map["key"] = "ANDROID_VERSION_B"
        return RetrofitHelper.userApi.versionConfig(map)
    }
}
