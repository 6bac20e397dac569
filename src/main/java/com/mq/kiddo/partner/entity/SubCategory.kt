/*
 * Immutable category record whose fields are all Strings except subCategories, a list of
 * SubCategoryX entries; every field must be supplied because none has a default.
 */
package com.mq.kiddo.partner.entity

data class SubCategory(
    val bizType: String,
    val cateType: String,
    val gmtCreate: String,
    val gmtModified: String,
    val id: String,
    val leaf: String,
    val level: String,
    val needAudit: String,
    val orderSeq: String,
    val pictureUrl: String,
    val pid: String,
    val rootCateId: String,
    val status: String,
    val subCategories: List<SubCategoryX>,
    val title: String,
    val version: String
)
