/*
 * Declares the message-centre calls as Retrofit suspend POST endpoints. Each answer comes wrapped
 * in ApiResult, and most take their fields as a HashMap body. The push switch pair reports success
 * as a Boolean, and queryPushSwitch sends no body at all.
 */
package com.mq.kiddo.partner.ui.msg

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.ui.msg.bean.MsgCenterBean
import com.mq.kiddo.partner.ui.msg.bean.MsgListBean
import com.mq.kiddo.partner.ui.msg.bean.PushSwitchBean
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 消息中心
 */
interface MsgApi {

    @POST("api/message/queryMessageTypeListByUserId")
    suspend fun queryMessageTypeListByUserId(@Body params: HashMap<String, Any>): ApiResult<ArrayList<MsgCenterBean>>

    @POST("api/message/cleanWaitReadNum")
    suspend fun cleanWaitReadNum(@Body params: HashMap<String, Any>): ApiResult<Any>

    @POST("api/message/queryPushSwitch")
    suspend fun queryPushSwitch(): ApiResult<PushSwitchBean>

    @POST("api/message/switchProfitPush")
    suspend fun switchProfitPush(@Body params: HashMap<String, Any>): ApiResult<Boolean>

    @POST("api/message/switchCustomPush")
    suspend fun switchCustomPush(@Body params: HashMap<String, Any>): ApiResult<Boolean>

    @POST("api/message/queryMessageListByUserId")
    suspend fun queryMessageListByUserId(@Body params: HashMap<String, Any>): ApiResult<ArrayList<MsgListBean>>
}
