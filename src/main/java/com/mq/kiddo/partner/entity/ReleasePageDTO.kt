/*
 * Carries one page release record with its ids, name, status, type, remark and version.
 */
package com.mq.kiddo.partner.entity

data class ReleasePageDTO(
    val id: String,
    val pageId: String,
    val pageName: String,
    val releaseStatus: String,
    val releaseType: String,
    val remark: String,
    val version: String
)
