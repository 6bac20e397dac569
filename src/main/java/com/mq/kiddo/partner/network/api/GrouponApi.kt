/*
 * Retrofit service for group-buy calls: each suspend POST sends a map body and decodes the reply
 * into a groupon bean inside ApiResult.
 */
package com.mq.kiddo.partner.network.api

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.ui.goods.bean.GrouponDetailBean
import com.mq.kiddo.partner.ui.goods.bean.GrouponItemEntity
import com.mq.kiddo.partner.ui.goods.bean.GrouponJumpBean
import com.mq.kiddo.partner.ui.goods.bean.RandomGrouponBean

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Placed on the interface so every Map<String,Any> parameter compiles without the wildcard that
 * Retrofit rejects. Paths with a leading slash resolve from the host root, and the others from the
 * base URL path.
 */
@JvmSuppressWildcards
interface GrouponApi {

    //获取随机拼团
    @POST("/api/groupon/queryRandomGroupon")
    suspend fun queryRandomGroupon(@Body params: Map<String,Any>): ApiResult<RandomGrouponBean>

    //支付成功
    @POST("api/groupon/paySuccess")
    suspend fun paySuccess(@Body params: Map<String,Any>): ApiResult<GrouponDetailBean>

    //获取拼团详情
    @POST("/api/groupon/queryDetails")
    suspend fun getGrouponDetail(@Body params: Map<String,Any>): ApiResult<GrouponDetailBean>

    //查询我的拼团
    @POST("api/groupon/queryMyList")
    suspend fun queryMyGrouponList(@Body params: Map<String,Any>): ApiResult<List<GrouponItemEntity>>

    @POST("/api/common/storage/getJsonObj")
    suspend fun getJsonObj(@Body params: Map<String,String>): ApiResult<GrouponJumpBean>
}
