/*
 * Carries one resource record with its storage details, timestamps, status and tag, plus paging
 * fields for current page, page size, start row and whether a total count is needed.
 */
package com.mq.kiddo.partner.entity

data class ResourceDTOS(
    val bizKey: String,
    val bizType: String,
    val currentPage: Int,
    val gmtCreate: String,
    val gmtModified: String,
    val id: String,
    val name: String,
    val needTotalCount: Boolean,
    val pageSize: Int,
    val path: String,
    val startRow: Int,
    val status: String,
    val storageType: String,
    val tag: String,
    val type: String,
    val version: String
)
