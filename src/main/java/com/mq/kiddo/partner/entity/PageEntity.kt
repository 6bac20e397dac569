/*
 * Page record with id, name, type, release data and a version string.
 */
package com.mq.kiddo.partner.entity

data class PageEntity(
    val id: String,
    val pageName: String,
    val pageType: String,
    val releasePageDTO: ReleasePageDTO,
    val version: String  // 版本号
)
