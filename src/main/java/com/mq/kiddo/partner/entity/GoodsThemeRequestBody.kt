/*
 * Paged query defaults: type 2, page 1, size 20, no total count.
 */
package com.mq.kiddo.partner.entity

data class GoodsThemeRequestBody(
    var type: Int = 2,
    var currentPage: Int = 1,
    var pageSize: Int = 20,
    var needTotalCount: Boolean = false
)
