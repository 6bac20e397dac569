/*
 * Builds the request bodies for the user-account endpoints and passes each call to
 * RetrofitHelper.userApi, returning its ApiResult as it comes back. Only the two mobile-change
 * calls build maps themselves; the others pass their argument straight through. None of these
 * functions catch errors, so any exception from the network call reaches the caller.
 */
package com.mq.kiddo.partner.ui.main.mine.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.entity.AccountShowBean
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.util.Md5Tool

class UserRepo {
    suspend fun modifyMobile(
        phone: String, code: String, mobileCode: String?
    ): ApiResult<String> {

        val map = mutableMapOf<String, String>()
        map["mobile"] = phone
        map["captcha"] = code

        // A null, empty or "86" code leaves the mobileCode key out. For example, "852" gives three
        // entries and "86" gives two.
        if (!mobileCode.isNullOrEmpty() && mobileCode != "86") {
            map["mobileCode"] = mobileCode
        }

        return RetrofitHelper.userApi.modifyMobile(map)
    }


    suspend fun sendModifyVerifyCode(phone: String, areaCode: String?): ApiResult<String> {
        val map = mutableMapOf<String, Any>()
        map["mobile"] = phone
        if (!areaCode.isNullOrEmpty() && areaCode != "86") {
            map["countryAreaCode"] = areaCode
        }
        // This one timestamp goes into both the currentTime field and the sign. The sign is the
        // MD5 of the phone, a fixed string and this time, joined in that order.
        val currentTime = System.currentTimeMillis()
        map["currentTime"] = currentTime
        val encoder = Md5Tool.encoder(phone + "YOUR_SIGN_SALT" + currentTime)
        map["sign"] = encoder

        return RetrofitHelper.userApi.sendModifyVerifyCode(map)
    }

    suspend fun modifyInfo(
        userEntity: UserEntity
    ): ApiResult<String> {
        return RetrofitHelper.userApi.modifyInfo(userEntity)
    }

    suspend fun queryInfo():ApiResult<UserEntity>{
        return RetrofitHelper.userApi.queryInfo()
    }

    suspend fun querySuperUserInfo():ApiResult<UserEntity>{
        return RetrofitHelper.userApi.querySuperUserInfo()
    }

    suspend fun getAccountShow(params:HashMap<String,String>): ApiResult<AccountShowBean> {
        return RetrofitHelper.userApi.getAccountShow(params)
    }

}
