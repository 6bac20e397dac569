/*
 * Paged client-list query where userId is the only mutable field.
 */
package com.mq.kiddo.partner.entity

data class MyClientRequestBody(
    val gradeCode: String = "",
    val currentPage: Int = 1,
    val pageSize: Int = 20,
    val keyWord: String = "",
    ) {
    var userId: String? = null
}
