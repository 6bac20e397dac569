/*
 * Holds paging, keyword, filter and sort parameters for a moment list request; paging defaults to
 * page 1 with 20 items.
 */
package com.mq.kiddo.partner.entity

data class MomentRequestBody(
    var currentPage: Int = 1,
    var pageSize: Int = 20
) {
    // 搜索关键字
    var keyWord: String? = null

    var filterUserId: String? = null

    var topic: String? = null
    var sortDTOS: ArrayList<SortDTOSBody>? = null
    var circleIds: ArrayList<String>? = null
    var groupIds: Array<String>? = null
    var id: String? = null

    // 记录上一页的中间创建时间
    var mediumCreateTime: Long? = null

    /**
     * True by default; a caller must set it false per request.
     */
    var needTotalCount = true

    // 内容的来源
    var pageSource: String? = null

    // 模块ID
    var moduleId: String? = null
}
