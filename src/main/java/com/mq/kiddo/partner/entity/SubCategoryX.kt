/*
 * Immutable category record whose constructor requires every field, since none has a default; only
 * gmtCreate and gmtModified are Long, all others String.
 */
package com.mq.kiddo.partner.entity

data class SubCategoryX(
    val bizType: String,
    val cateType: String,
    val gmtCreate: Long,
    val gmtModified: Long,
    val id: String,
    val leaf: String,
    val level: String,
    val needAudit: String,
    val orderSeq: String,
    val pictureUrl: String,
    val pid: String,
    val rootCateId: String,
    val status: String,
    val title: String,
    val version: String
)
