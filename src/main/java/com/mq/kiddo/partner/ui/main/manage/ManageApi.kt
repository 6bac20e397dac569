/*
 * Declares the Retrofit endpoints for the partner management screens. These cover invite
 * statistics, trade and order counts, earnings, intention customers, sales and cycle-card
 * performance, account flow, orders and refunds, contract signing, withdrawal, and bank cards.
 * Every endpoint is a suspend POST call that returns its payload inside ApiResult, so callers
 * await it from a coroutine. Request data travels only as an @Body map: either Map<String, String>
 * or Map<String, Any?>. Paths with a leading slash resolve from the host root, while those without
 * one resolve against the base URL's path; both forms give the same URL only when the base URL has
 * no path segment.
 */
package com.mq.kiddo.partner.ui.main.manage

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.entity.DistUser
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.entity.InvitedUserEntity
import com.mq.kiddo.partner.entity.OrderCountEntity
import com.mq.kiddo.partner.entity.ProfitEarnEntity
import com.mq.kiddo.partner.entity.ProfitEntity
import com.mq.kiddo.partner.entity.ProfitOverviewEntity
import com.mq.kiddo.partner.entity.SalesPerformanceEntity
import com.mq.kiddo.partner.entity.TradeDynamicEntity
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.bean.ComputeTaxeBean
import com.mq.kiddo.partner.ui.main.manage.bean.MyBalanceBean
import com.mq.kiddo.partner.ui.main.manage.bean.OrderDetailBean
import com.mq.kiddo.partner.ui.main.manage.bean.OrderListBean
import com.mq.kiddo.partner.ui.main.manage.bean.RefundListBean
import com.mq.kiddo.partner.ui.main.manage.bean.RefundReasonBean
import com.mq.kiddo.partner.ui.main.manage.bean.RewardH5Bean
import com.mq.kiddo.partner.ui.main.manage.bean.SearchBankListBean
import com.mq.kiddo.partner.ui.main.manage.bean.WithdrawBasisBean
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ManageApi {

    /**
     * 用户邀请总览页面统计信息
     */
    @POST("api/dist/data/queryDistUserInviteStatistics")
    @Headers("Content-Type:application/x-www-form-urlencoded;charset=utf-8")
    suspend fun userInviteOverview(): ApiResult<DistUser>

    /**
     * 用户邀请总览页面动态数据
     */
    @POST("api/dist/data/queryDistUserInviteDynamic")
    @Headers("Content-Type:application/x-www-form-urlencoded;charset=utf-8")
    suspend fun userInviteDynamic(): ApiResult<InvitedUserEntity>

    /**
     * 好友拼团总览页面动态数据
     */
    @POST("api/dist/data/queryTradeDynamic")
    @Headers("Content-Type:application/x-www-form-urlencoded;charset=utf-8")
    suspend fun tradeDynamic(): ApiResult<TradeDynamicEntity>

    /**
     * 订单数量统计信息
     */
    @POST("api/dist/data/difOrderCountByStatus")
    @Headers("Content-Type:application/x-www-form-urlencoded;charset=utf-8")
    suspend fun orderCountStatus(): ApiResult<OrderCountEntity>

    /**
     * 账户流水数量统计信息
     */
    @POST("api/dist/data/queryDistUserData")
    suspend fun myProfit(@Body params:Map<String, String>): ApiResult<ProfitEntity>

    /**
     * 我的收益详细信息
     */
    @POST("api/dist/data/queryDistUserEarningsData")
    suspend fun myEarnProfit(): ApiResult<ProfitEarnEntity>

    /**
     * 我的收益总览信息
     */
    @POST("api/dist/data/queryDistUserEarnings")
    suspend fun myProfitOverview(): ApiResult<ProfitOverviewEntity>

    /**
     * 近日收益
     */
    @POST("api/dist/data/queryNearlyDistUserEarnings")
    suspend fun myNearlyProfit(): ApiResult<ProfitEntity>


    /**
     * 意向顾客数据列表
     */
    @POST("api/dist/data/queryIntentionUserList")
    suspend fun queryIntentionUserList(@Body params: Map<String, String>): ApiResult<ArrayList<IntentionUserEntity>>

    /**
     * 意向顾客业绩
     */
    @POST("api/dist/data/salesPerformance")
    suspend fun querySalesPerformance(@Body params: Map<String, String>): ApiResult<SalesPerformanceEntity>

    /**
     * 周期卡-单卡列表业绩
     */
    @POST("api/dist/data/cycleCardStatistics")
    suspend fun cycleCardStatistics(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResult<SalesPerformanceEntity>

    /**
     * 周期卡-单卡列表业绩  新
     */
    @POST("api/dist/data/cycleCardStatisticsNew")
    suspend fun cycleCardStatisticsNew(@Body params: Map<String, String>): ApiResult<SalesPerformanceEntity>

    /**
     * 获取h5
     */
    @POST("/api/common/storage/getJsonObj")
    suspend fun getJsonObj(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResult<RewardH5Bean>


    /**
     * 常规数据分销账户流水表
     */
    @POST("/api/dist/data/queryDisAccountFlowCondition")
    suspend fun queryDisAccountFlowCondition(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<ArrayList<AccountFlowConditionBean>>

    /**
     * 周期卡账户流水列表
     */
    @POST("/api/dist/data/cycleCardFlowList")
    suspend fun cycleCardFlowList(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<ArrayList<AccountFlowConditionBean>>

    /**
     *  搜索订单列表
     */
    @POST("/api/dist/user/queryNewDistOrders")
    suspend fun queryDistOrders(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<ArrayList<OrderListBean>>

    /**
     *  获取订单详情
     */
    @POST("/api/dist/user/getDistOrderDetail")
    suspend fun getDistOrderDetail(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<OrderDetailBean>

    /**
     *  获取周期卡订单详情
     */
    @POST("/api/dist/data/getFlowOrderDetail")
    suspend fun getFlowOrderDetail(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<OrderDetailBean>

    /**
     *  周期卡订单退款列表
     */
    @POST("/api/dist/user/queryRefundSubOrders")
    suspend fun queryRefundSubOrders(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<ArrayList<RefundListBean>>

    /**
     *  退款详情
     */
    @POST("/api/refundOrder/queryDetails")
    suspend fun queryRefundReason(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<RefundReasonBean>

    /**
     * 拼团合同签署
     */
    @POST("api/dist/sign/signed")
    suspend fun signSignRWF(@Body params: Map<String, String>): ApiResult<Any>

    /**
     * 绑定并签署
     */
    @POST("api/dist/sign/binding")
    suspend fun signBindingRWF(@Body params: Map<String, String>): ApiResult<Any>

    /**
     * 签署验证码
     */
    @POST("api/user/verify/sendSignBindingVerifyCode")
    suspend fun sendSignBindingVerifyCode(@Body params: Map<String, String>): ApiResult<Any>

    /**
     * 拼团合同签署 本地
     */
    @POST("api/dist/sign/isSignLocal")
    suspend fun isSignRWF(@Body params: Map<String, String>): ApiResult<Any>

    /**
     * 分销和营号 用户修改自己主动奖励收款银行卡
     */
    @POST("api/teamReward/updateTeamRewardUserBankCard")
    suspend fun changeRewardBankCard(@Body map: Map<String, String>): ApiResult<Boolean>

    /**
     * 获取提现基础配置
     */
    @POST("/api/withdraw/queryWithdrawBasisConfig")
    suspend fun queryWithdrawBasisConfig(): ApiResult<WithdrawBasisBean>

    /**
     *  获取我的余额
     */
    @POST("/api/dist/data/queryDistAccountByDistUserId")
    suspend fun queryMyBalance(): ApiResult<MyBalanceBean>

    /**
     * 发送验证码
     */
    @POST("/api/user/verify/sendWithdrawVerifyCode")
    suspend fun sendWithdrawVerifyCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * 计算个税
     */
    @POST("/api/withdraw/computeTaxAndHandlingFee")
    suspend fun computeTaxAndHandlingFee(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResult<ComputeTaxeBean>

    /**
     * 提现申请
     */
    @POST("/api/withdraw/initiateWithdraw")
    suspend fun initiateWithdraw(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>


    /**
     *  获取银行卡列表
     */
    @POST("api/bankcard/queryBankCardList")
    suspend fun queryBankCardList(): ApiResult<ArrayList<BankListBean>>

    /**
     *  添加银行卡
     */
    @POST("api/bankcard/bindingBankCard")
    suspend fun bindBankCard(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     *  修改银行卡
     */
    @POST("api/bankcard/updateBankInfo")
    suspend fun updateBankInfo(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     *  解绑银行卡
     */
    @POST("/api/bankcard/unboundBankCard")
    suspend fun unboundBankCard(@Body map: Map<String, @JvmSuppressWildcards Any?>): ApiResult<Any>

    /**
     * 获取银行信息
     */
    @POST("api/bankcard/queryBankInfoByCard")
    suspend fun queryBankInfoByCard(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResult<SearchBankListBean>

    /**
     * 拼团团队业绩
     */
    @POST("/api/dist/data/distGrouponPerformance")
    suspend fun distGrouponPerformance(): ApiResult<SalesPerformanceEntity>
}
