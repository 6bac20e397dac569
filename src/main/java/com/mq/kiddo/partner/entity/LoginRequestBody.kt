/*
 * Carries login request fields; each constructor field defaults to empty, so callers set only the
 * ones a given login needs.
 */
package com.mq.kiddo.partner.entity

data class LoginRequestBody(
    val code: String = "",
    val token: String = "",
    val type: String = "",
    val mobileCode: String = "",
    val username: String = "",
    val verifyCode: String = "",
    val loginType: String = "",
    val loginClientType: String = "",
    val mobile: String = "",
    val captcha: String = "",
    val weChatInfoKey: String = "",
    val phone: String = "",
    val deviceType: String = "",
    val wechatCode: String = "",
) {
    /**
     * Declared in the body, so data-class equals, hashCode, copy and toString ignore currentTime
     * and sign.
     */
    var currentTime = 0L
    var sign = ""
}
