/*
 * Thin suspend wrappers over the goods API for banners, the category tree, hot ranking, new
 * arrivals and themed activities. Each returns the backend envelope as it is; failures of the call
 * itself are not caught here but reach the caller, where ApiException.build can map them.
 */
package com.mq.kiddo.partner.ui.goods.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.BannerRequestBody
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsNewlyRequestBody
import com.mq.kiddo.partner.entity.GoodsRankRequestBody
import com.mq.kiddo.partner.entity.GoodsRankTypeEntity
import com.mq.kiddo.partner.entity.GoodsThemeEntity
import com.mq.kiddo.partner.entity.GoodsThemeRequestBody
import com.mq.kiddo.partner.network.RetrofitHelper

/**
 * Suspend pass-throughs to the goods API for the new-arrivals, ranking and theme screens.
 */
class GoodsRepo {
    suspend fun queryBanner(body: BannerRequestBody): ApiResult<List<BannerEntity>> =
        RetrofitHelper.goodsApi.queryBanner(body)

    suspend fun queryFrontCategoryTree(): ApiResult<List<GoodsRankTypeEntity>> =
        RetrofitHelper.goodsApi.queryFrontCategoryTree(mutableMapOf())

    suspend fun queryItemHotRank(body: GoodsRankRequestBody): ApiResultWithPage<List<GoodsEntity>> =
        RetrofitHelper.goodsApi.queryItemHotRank(body)

    suspend fun queryItemNewPool(body: GoodsNewlyRequestBody): ApiResultWithPage<List<GoodsEntity>> =
        RetrofitHelper.goodsApi.queryItemNewPool(body)

    suspend fun queryActivity(body: GoodsThemeRequestBody): ApiResultWithPage<List<GoodsThemeEntity>> =
        RetrofitHelper.goodsApi.queryActivity(body)
}
