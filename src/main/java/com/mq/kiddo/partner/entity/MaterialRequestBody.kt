/*
 * Holds the paging, filter and search values of a material list request, with a nested condition
 * object.
 */
package com.mq.kiddo.partner.entity

/**
 * Defaults ask for page 1 with 20 items and no total count.
 */
data class MaterialRequestBody(
    var currentPage: Int = 1,
    var pageSize: Int = 20,
    var needTotalCount: Boolean = false,
    var userId: String = "",
    var articleType: String = "",
    var status: String = "",
    var isTop: String = "", //是否置顶
    var isRelationshipItem: String = "",//是否关联了商品
    var condition: MaterialRequestCondition = MaterialRequestCondition(),
    var groupId: String = "",//分组
    var articleContent: String = ""//文章内容搜索
)
