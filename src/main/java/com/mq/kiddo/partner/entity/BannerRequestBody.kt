package com.mq.kiddo.partner.entity

/**
 * Every field defaults to empty, so an instance can be built without arguments.
 */
data class BannerRequestBody(
    var type: String = "", //类型
    var bannerName: String = "", //标题名称
    var status: String = "", //状态
    var jumpType: String = "" //跳转类型
)
