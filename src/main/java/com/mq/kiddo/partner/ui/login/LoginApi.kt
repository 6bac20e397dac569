/*
 * Declares the Retrofit endpoints for phone and WeChat login, logout, verification codes, WeChat
 * and phone binding, invite-code binding and the country/area code list. Each one is a suspend
 * function that POSTs a body and returns an ApiResult wrapper, so callers must run it from a
 * coroutine.
 */
package com.mq.kiddo.partner.ui.login

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.entity.LoginEntity
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.ui.login.repository.AreaBean
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * A few paths here begin with a slash. Retrofit resolves those against the host root and drops any
 * path segment of the base URL, while paths without the slash are appended to the base URL.
 */
interface LoginApi {

    @POST("api/user/login/login")
    suspend fun login(@Body requestBody: LoginRequestBody?): ApiResult<LoginEntity>

    @POST("api/user/verify/sendLoginVerifyCode")
    suspend fun getLoginVerifyCode(@Body params: Map<String, String?>): ApiResult<String>

    /**
     * 退出登录
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("api/user/login/logout")
    suspend fun logout(): ApiResult<String>

    @POST("api/invitation/userBindingInvitationCode")
    suspend fun bindInviteCode(@Body params: Map<String, String?>): ApiResult<Boolean>

    /**
     * 国家地区列表
     */
    @POST("/api/countryAreaCode/queryCountryAreaCodes")
    suspend fun queryCountryAreaCodes(@Body params: HashMap<String, Any>): ApiResult<ArrayList<AreaBean>>

    /**
     * 获取微信绑定手机号验证码
     */
    @POST("api/user/verify/sendBindingVerifyCode")
    suspend fun getWxBindPhoneVerifyCode(@Body params: Map<String, String?>): ApiResult<String>

    /**
     * 微信登录绑定手机号
     */
    @POST("api/user/info/modifyMobile")
    suspend fun wxLoginBindPhone(@Body params: Map<String, String?>): ApiResult<String>

    /**
     * 微信登录
     */
    @POST("/api/portal/user/wechat/wechatLoginByApp")
    suspend fun wxLogin(@Body requestBody: LoginRequestBody?): ApiResult<LoginEntity>

    /**
     * 微信绑定
     */
    @POST("api/user/info/userBindWeChat")
    suspend fun bindWechat(@Body params: Map<String, String?>): ApiResult<Boolean>

    /**
     * 微信登录
     */
    @POST("api/portal/user/wechat/wechatLogin")
    suspend fun oldWxLogin(@Body requestBody: LoginRequestBody): ApiResult<LoginEntity>
}
