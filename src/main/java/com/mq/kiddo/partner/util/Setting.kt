package com.mq.kiddo.partner.util

import com.mq.kiddo.partner.entity.UserEntity

object Setting {

    /**
     * 用户信息一堆
     */
    var name: String by Preference("user_name", "")
    var nickName: String by Preference("user_nick_name", "")
    var pwd: String by Preference("user_pwd", "")
    var token: String by Preference("user_token", "")
    var headUrl: String by Preference("head_url","")
    var hasBind: Boolean by Preference("bind",false)
    var userId : String by Preference("user_id","")
    var gradeCode: String by Preference("gradeCode", "")

    /**
     * The default is a serialized empty UserEntity, so a never-written key still parses to an
     * object rather than failing.
     */
    private var userInfo: String by Preference("user_info_kiddol_partner", GsonUtil.toJson(UserEntity()))

    fun getUserInfo(): UserEntity {
        // A stored string that parses to null falls back to an empty UserEntity, so callers never
        // receive null.
        val userEntity: UserEntity? = GsonUtil.fromJson(userInfo, UserEntity::class.java)
        return userEntity ?: UserEntity()
    }

    fun setUserInfo(userEntity: UserEntity) {
        userInfo = GsonUtil.toJson(userEntity)
    }
}
