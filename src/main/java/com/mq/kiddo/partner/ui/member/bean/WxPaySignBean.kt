/*
 * Wraps a single WxPaySignResultDTO in an immutable value under that property name.
 */
package com.mq.kiddo.partner.ui.member.bean

data class WxPaySignBean(
    val wxPaySignResultDTO: WxPaySignResultDTO
)
