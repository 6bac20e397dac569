/*
 * Holds the signed-in user's fields as properties delegated to Preference under fixed keys, plus
 * the whole UserEntity kept as a JSON string. Reading or writing userInfo goes through getUserInfo
 * and setUserInfo, which convert between that string and the entity with GsonUtil. The put-named
 * functions let callers set each field by method call, and each one just assigns the matching
 * delegated property.
 */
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
     * The default is the JSON of a fresh UserEntity, so the stored text has the same shape as any
     * written later.
     */
    private var userInfoJson: String by Preference("user_info_kiddol_partner", GsonUtil.toJson(UserEntity()))

    var userInfo: UserEntity
        get() = getUserInfo()
        set(value) = setUserInfo(value)

    /**
     * The JvmName is required because the userInfo property already generates a JVM getter named
     * getUserInfo, which would clash with this function.
     */
    @JvmName("readUserInfo")
    fun getUserInfo(): UserEntity {
        val userEntity: UserEntity? = GsonUtil.fromJson(userInfoJson, UserEntity::class.java)
        // Falls back to a new UserEntity when decoding yields null, so callers of this getter
        // never receive null.
        return userEntity ?: UserEntity()
    }

    @JvmName("writeUserInfo")
    fun setUserInfo(userEntity: UserEntity) {
        userInfoJson = GsonUtil.toJson(userEntity)
    }

    // Callable forms of the setters for the callers that write Setting.setXxx(...)
    @JvmName("putName") fun setName(value: String) { name = value }
    /**
     * Each of these is renamed on the JVM because, for example, setNickName(String) would clash
     * with the setter generated for the nickName property.
     */
    @JvmName("putNickName") fun setNickName(value: String) { nickName = value }
    @JvmName("putPwd") fun setPwd(value: String) { pwd = value }
    @JvmName("putToken") fun setToken(value: String) { token = value }
    @JvmName("putHeadUrl") fun setHeadUrl(value: String) { headUrl = value }
    @JvmName("putHasBind") fun setHasBind(value: Boolean) { hasBind = value }
    @JvmName("putUserId") fun setUserId(value: String) { userId = value }
    @JvmName("putGradeCode") fun setGradeCode(value: String) { gradeCode = value }
}
