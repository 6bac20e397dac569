/*
 * Request parameters for a paged list: type 1, page one, twenty items, no total count.
 */
package com.mq.kiddo.partner.entity

data class GoodsNewlyRequestBody(
    var type:Int=1,
    var currentPage:Int=1,
    var pageSize:Int=20,
    var needTotalCount: Boolean = false,
)
