/*
 * Thin suspend wrappers over RetrofitHelper's goods and user APIs. Each one builds the request
 * parameters and returns the API result as is, with no error handling here, so failures reach the
 * callers.
 */
package com.mq.kiddo.partner.ui.main.home

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.HomeRecommendEntity
import com.mq.kiddo.partner.entity.NormalPageEntity
import com.mq.kiddo.partner.entity.PageEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.network.RetrofitHelper

class HomeRepo {
    suspend fun homeRecommend(date: Long): ApiResult<MutableList<HomeRecommendEntity>> {
        // The date is sent as epoch milliseconds under "recommendDate".
        return RetrofitHelper.goodsApi.homeRecommend(mapOf("recommendDate" to date))
    }

    suspend fun getDistUserInfo(): ApiResult<UserEntity> {
        return RetrofitHelper.userApi.getDistUserInfo()
    }

    suspend fun unreadMessageNum(): ApiResult<Int> {
        // The client type is fixed at "1" on every call.
        return RetrofitHelper.userApi.unreadMessageNum(mapOf("clientType" to "1"))
    }

    suspend fun userMaxCommissionRatio(): ApiResult<Double> {
        return RetrofitHelper.userApi.userMaxCommissionRatio()
    }

    suspend fun getShareQrcode(
        itemId: String,
        h5CallBackType: String
    ): ApiResult<String?> {
        // The item id is sent under "id" and the callback type under "type".
        return RetrofitHelper.goodsApi.getShareCode(
            mapOf(
                "id" to itemId,
                "type" to h5CallBackType
            )
        )
    }

    suspend fun queryReleasePage(key: String): ApiResult<PageEntity> {
        // The key is sent under "id" here, unlike queryNormalPage, which uses "key".
        return RetrofitHelper.goodsApi.queryReleasePage(mapOf("id" to key))
    }

    suspend fun queryNormalPage(key: String): ApiResult<NormalPageEntity> {
        return RetrofitHelper.goodsApi.queryNormalPage(mapOf("key" to key))
    }

    suspend fun goodsList(requestBody: GoodsRequestBody): ApiResultWithPage<MutableList<GoodsEntity>> {
        return RetrofitHelper.goodsApi.goodsPageList(requestBody)
    }

    /**
     * Calls the same endpoint as queryNormalPage, but the caller supplies the whole parameter map
     * and the result type allows null.
     */
    suspend fun getJsonObj(params: Map<String, String>): ApiResult<NormalPageEntity?> {
        return RetrofitHelper.goodsApi.queryNormalPage(params)
    }

}
