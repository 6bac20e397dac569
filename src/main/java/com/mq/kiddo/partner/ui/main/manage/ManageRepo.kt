/*
 * Forwards each request to ManageApi, fetching the service from RetrofitHelper.getManageApi() on
 * every call. The class holds no state and caches nothing, so every call hits the network again.
 * Some methods turn their arguments into a string map that becomes the request body. Results come
 * back unchanged. Because nothing here catches exceptions, any failure thrown by the suspend call
 * reaches the caller.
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
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.main.manage.bean.RewardH5Bean

class ManageRepo {

     suspend fun userInviteOverview(): ApiResult<DistUser> = RetrofitHelper.getManageApi().userInviteOverview()

     suspend fun userInviteDynamic(): ApiResult<InvitedUserEntity> = RetrofitHelper.getManageApi().userInviteDynamic()

     suspend fun tradeDynamic(): ApiResult<TradeDynamicEntity> = RetrofitHelper.getManageApi().tradeDynamic()

     suspend fun orderCountStatus(): ApiResult<OrderCountEntity> = RetrofitHelper.getManageApi().orderCountStatus()

     suspend fun myProfit(dimTyp:String): ApiResult<ProfitEntity> = RetrofitHelper.getManageApi().myProfit(
         mutableMapOf<String,String>().apply {
             // Every myProfit request sends type fixed at "4"; only dimType comes from the caller.
             put("type","4")
             put("dimType",dimTyp)
         }
     )

     suspend fun myEarnProfit(): ApiResult<ProfitEarnEntity> = RetrofitHelper.getManageApi().myEarnProfit()

     suspend fun myProfitOverview(): ApiResult<ProfitOverviewEntity> = RetrofitHelper.getManageApi().myProfitOverview()

     suspend fun myNearlyProfit(): ApiResult<ProfitEntity> = RetrofitHelper.getManageApi().myNearlyProfit()

    /**
     * 意向顾客页面
     */
     suspend fun queryIntentionUserList(id: String,currentPage:Int,pageSize:Int): ApiResult<ArrayList<IntentionUserEntity>> =
         RetrofitHelper.getManageApi().queryIntentionUserList(
             mutableMapOf<String,String>().apply {
                 // The argument is sent under the key "pid", not "id".
                 put("pid",id)
                 // Numbers are converted to strings because the body map holds only strings, so
                 // currentPage 2 and pageSize 20 go out as "2" and "20". No range check is made,
                 // so zero or negative values are sent as given.
                 put("currentPage",currentPage.toString())
                 put("pageSize",pageSize.toString())
             }
         )

    /**
     * 获取销售业绩
     */
     suspend fun querySalesPerformance(saleType:String,type:String, distUserId:String): ApiResult<SalesPerformanceEntity> =
         RetrofitHelper.getManageApi().querySalesPerformance(
             mutableMapOf<String,String>().apply {
                 // All three values are passed through unchecked, so empty strings reach the
                 // server as they are.
                 put("distUserId",distUserId)
                 put("saleType",saleType)
                 put("type",type)
             }
         )

    /**
     * 周期卡业绩
     */
     suspend fun queryCycleSalesPerformance(type:String): ApiResult<SalesPerformanceEntity> =
         RetrofitHelper.getManageApi().cycleCardStatisticsNew(
             mutableMapOf<String,String>().apply {
                 // This call goes to the cycleCardStatisticsNew endpoint, and type is the only
                 // field sent.
                 put("type",type)
             }
         )

    /**
     * 获取h5配置
     */
     suspend fun getJsonObj(params: HashMap<String, Any>): ApiResult<RewardH5Bean> =
         RetrofitHelper.getManageApi().getJsonObj(params)

     /**
      * Takes no arguments and sends no body, so the server alone decides whose group performance
      * to return.
      */
     suspend fun distGrouponPerformance(): ApiResult<SalesPerformanceEntity> = RetrofitHelper.getManageApi().distGrouponPerformance()
}
