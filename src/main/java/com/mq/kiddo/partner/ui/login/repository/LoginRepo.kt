/*
 * Forwards login and account binding requests to RetrofitHelper.loginApi as suspend calls and
 * returns each ApiResult unchanged. Methods that take plain strings first pack them into an
 * insertion-ordered map, some adding fixed fields. The others pass their request body through as
 * given. No state is kept between calls, so they can be made in any order.
 */
package com.mq.kiddo.partner.ui.login.repository

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.entity.LoginEntity
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.network.RetrofitHelper

class LoginRepo {
    /**
     * 用户登录：获取令牌token
     */
    suspend fun login(data: LoginRequestBody?): ApiResult<LoginEntity> {
        return RetrofitHelper.loginApi.login(data)
    }

    /**
     * 绑定邀请码
     */
    suspend fun bindInviteCode(invitationCode: String?): ApiResult<Boolean> {
        // LinkedHashMap keeps keys in insertion order, and a null value is stored as given.
        val hashMap: MutableMap<String, String?> = LinkedHashMap()
        hashMap["invitationCode"] = invitationCode
        // loginClientType is always sent as the fixed string "2".
        hashMap["loginClientType"] = "2"
        return RetrofitHelper.loginApi.bindInviteCode(hashMap)
    }

    /**
     * 用户登录：获取验证码
     */
    suspend fun getLoginVerifyCode(mobile: String?, areaCode: String?): ApiResult<String> {
        val hashMap: MutableMap<String, String?> = LinkedHashMap()
        hashMap["mobile"] = mobile
        hashMap["countryAreaCode"] = areaCode
        return RetrofitHelper.loginApi.getLoginVerifyCode(hashMap)
    }

    /**
     * 绑定手机号验证码
     */
    suspend fun getWxBindPhoneVerifyCode(mobile: String?, areaCode: String?): ApiResult<String> {
        val hashMap: MutableMap<String, String?> = LinkedHashMap()
        hashMap["mobile"] = mobile
        // countryAreaCode is left out only when areaCode equals "86"; any other value, null
        // included, is put in the map. For example, "852" adds the field and "86" does not.
        if (areaCode != "86") {
            hashMap["countryAreaCode"] = areaCode
        }
        return RetrofitHelper.loginApi.getWxBindPhoneVerifyCode(hashMap)
    }

    /**
     * 微信登录绑定手机号
     */
    suspend fun wxLoginBindPhone(mobile: String?, captcha: String?): ApiResult<String> {
        val hashMap: MutableMap<String, String?> = LinkedHashMap()
        hashMap["mobile"] = mobile
        hashMap["captcha"] = captcha
        return RetrofitHelper.loginApi.wxLoginBindPhone(hashMap)
    }

    /**
     * 用户登录：微信登录
     */
    suspend fun wxLogin(data: LoginRequestBody?): ApiResult<LoginEntity> {
        return RetrofitHelper.loginApi.wxLogin(data)
    }

    /**
     * 用户账号绑定: 微信绑定
     */
    suspend fun bindWechat(code: String?): ApiResult<Boolean> {
        val hashMap: MutableMap<String, String?> = LinkedHashMap()
        hashMap["code"] = code
        // type is always sent as the fixed string "1".
        hashMap["type"] = "1"
        return RetrofitHelper.loginApi.bindWechat(hashMap)
    }

    suspend fun logout(): ApiResult<String> {
        return RetrofitHelper.loginApi.logout()
    }

}
