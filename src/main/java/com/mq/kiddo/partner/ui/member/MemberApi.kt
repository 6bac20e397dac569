/*
 * Declares the suspend Retrofit endpoints behind the member screens: distributor info,
 * grade-upgrade conditions, order commit and payment signing, share QR codes, temporary OSS
 * credentials, and the offline-remittance record and transfer calls. Each call is a POST whose
 * result is wrapped in ApiResult, and most take their request body as a loose HashMap<String, Any>
 * map. Callers therefore have to build the map keys themselves, as the activities in this package
 * do.
 */
package com.mq.kiddo.partner.ui.member

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.ui.member.bean.CommitSeniorGradeOrderBean
import com.mq.kiddo.partner.ui.member.bean.DistUserInfoBean
import com.mq.kiddo.partner.ui.member.bean.QueryArrivalInfoConfig
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.ui.member.bean.UpdateNeedBean
import com.mq.kiddo.partner.wxapi.PaySignData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths starting with "/" resolve from the host root, while paths without it ("api/oss/...",
 * "api/offlineRemit/...") resolve against the base URL's own path. The two forms match only when
 * the base URL has no path. Both queryOfflineRemit overloads hit the same path; the no-argument
 * one sends no body.
 */
interface MemberApi {

    /**
     * 获取分享二维码
     */
    @POST("/api/share/getShareQRCode")
    suspend fun getShareQRCode(@Body params: HashMap<String, Any>): ApiResult<String>

    /**
     * 提交升级订单
     */
    @POST("/api/dist/user/commitSeniorGradeOrder")
    suspend fun commitSeniorGradeOrder(@Body params: HashMap<String, Any>): ApiResult<CommitSeniorGradeOrderBean>

    /**
     * 获取OSS临时凭证
     */
    @POST("api/oss/queryStsToken")
    suspend fun queryToken(): ApiResult<QuerySksTokenBean>

    /**
     * 获取升级所需条件
     */
    @POST("/api/dist/user/upGradeNeedBuy")
    suspend fun upGradeNeedBuy(@Body params: HashMap<String, Any>): ApiResult<UpdateNeedBean>

    /**
     * 获取分销员信息
     */
    @POST("/api/dist/user/getDistUserInfo")
    suspend fun getDistUserInfo(): ApiResult<DistUserInfoBean>

    /**
     * 订单支付
     */
    @POST("/api/dist/user/paySeniorGrade")
    suspend fun paySeniorGrade(@Body params: HashMap<String, Any>): ApiResult<PaySignData>

    /**
     * 查询汇款信息
     */
    @POST("api/offlineRemit/queryOfflineRemitRecord")
    suspend fun queryOfflineRemit(@Body params: HashMap<String, Any>): ApiResult<QueryOfflineRemitBean>

    /**
     * 查询汇款信息
     */
    @POST("api/offlineRemit/queryOfflineRemitRecord")
    suspend fun queryOfflineRemit(): ApiResult<QueryOfflineRemitBean>

    /**
     * 手动转账申请
     */
    @POST("api/offlineRemit/manualTransferRequest")
    suspend fun manualTransferRequest(@Body params: HashMap<String, Any>): ApiResult<Any>

    /**
     * 查询到账配置
     */
    @POST("/api/offlineRemit/queryArrivalInfoConfig")
    suspend fun queryArrivalInfoConfig(@Body params: HashMap<String, Any>): ApiResult<QueryArrivalInfoConfig>

    /**
     * 更新汇款记录
     */
    @POST("/api/offlineRemit/updateOfflineRemitRecord")
    suspend fun updateOfflineRemitRecord(@Body params: HashMap<String, Any>): ApiResult<Any>
}
