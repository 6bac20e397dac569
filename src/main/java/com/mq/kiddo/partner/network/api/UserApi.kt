/*
 * Declares user and account endpoints as suspend Retrofit POSTs that return ApiResult, or
 * ApiResultWithPage for the client list. Several calls send no body at all. Three methods share
 * the common storage path and differ only in the bean their reply is decoded into.
 */
package com.mq.kiddo.partner.network.api

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.entity.AccountShowBean
import com.mq.kiddo.partner.entity.CategorySwitch
import com.mq.kiddo.partner.entity.ClientEntity
import com.mq.kiddo.partner.entity.MyClientRequestBody
import com.mq.kiddo.partner.entity.RewardEntity
import com.mq.kiddo.partner.entity.ScreenEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.entity.VersionBean
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserApi {

    //用户基本信息
    @POST("api/user/info/queryUserInfoById")
    suspend fun queryInfo(): ApiResult<UserEntity>

    //类目开关
    @POST("/api/common/storage/getJsonObj")
    suspend fun categorySwitch(@Body params: Map<String,String>): ApiResult<CategorySwitch>

    //查询面板开关
    @POST("/api/common/storage/getJsonObj")
    suspend fun getAccountShow(@Body params: Map<String,String>): ApiResult<AccountShowBean>

    //分销用户详细信息
    @Headers("Content-Type:application/x-www-form-urlencoded;charset=utf-8")
    @POST("api/dist/user/getDistUserInfo")
    suspend fun getDistUserInfo(): ApiResult<UserEntity>

    /**
     * Takes no body and decodes into the same UserEntity as queryInfo and getDistUserInfo, so
     * callers can tell the results apart only by which method they called.
     */
    @POST("api/dist/user/querySuperUserInfo")
    suspend fun querySuperUserInfo(): ApiResult<UserEntity>

    //app启动页
    @POST("api/openScreen/queryScreen")
    suspend fun queryScreen(@Body params: Map<String,String>): ApiResult<ScreenEntity>

    //发送验证码
    @POST("api/user/verify/sendModifyVerifyCode")
    suspend fun sendModifyVerifyCode(@Body params: @JvmSuppressWildcards Map<String,Any>): ApiResult<String>

    //修改手机号
    @POST("api/user/info/modifyMobile")
    suspend fun modifyMobile(@Body params: Map<String,String>): ApiResult<String>

    //修改个人信息
    @POST("api/user/info/modifyInfo")
    suspend fun modifyInfo(@Body userEntity: UserEntity): ApiResult<String>


    //客户列表
    @POST("api/dist/user/myClients")
    suspend fun myClient(@Body requestBody: MyClientRequestBody): ApiResultWithPage<List<ClientEntity>>


    //查询用户最高分佣比例
    @POST("api/basisConfig/queryMaxProportion")
    suspend fun userMaxCommissionRatio(): ApiResult<Double>

    //我的奖励
    @POST("api/teamReward/queryTeamRewardDetailByUserId")
    suspend fun myReward(): ApiResult<List<RewardEntity>>

    //奖励提现银行卡
    @POST("api/bankcard/queryTeamRewardBankCardByUserId")
    suspend fun myRewardBankCard(): ApiResult<BankListBean>

    //未读消息数量
    @POST("api/message/queryAllWaitReadNumByUserId")
    suspend fun unreadMessageNum(@Body params: Map<String,String>): ApiResult<Int>

    //查询App版本
    @POST("/api/common/storage/getJsonObj")
    suspend fun versionConfig(@Body params: Map<String,String>): ApiResult<VersionBean>

}
