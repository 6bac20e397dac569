/*
 * Banner record whose read-only fields all default to empty strings.
 */
package com.mq.kiddo.partner.entity

class BannerEntity {
    val id: String = ""
    val gmtCreate: String = ""
    val gmtModified: String = ""
    val bannerName: String = ""
    val pictureUrl: String = ""
    val jumpType: String = ""
    val jumpParameter: String = ""

    /**
     * 类型
     */
    val type: String = ""
    /**
     * startTime and endTime are the only nullable fields here, so readers must handle null even
     * though the default is an empty string.
     */
    val startTime: String? = ""
    val endTime: String? = ""
    val orderSeq: String = ""
    val status: String = ""
    val extension: String = ""

}
