/*
 * Bundles filters, paging, sort settings and id lists for a goods search; every field defaults to
 * zero, false or empty.
 */
package com.mq.kiddo.partner.entity

data class GoodsRequestBody(
    var pageSize:Int=0,
    var currentPage:Int=0,
    var itemName:String="",
    var categoryId:String="",
    var brandId:String="",
    var itemCode:String="",
    var isOverseas:Int=0,
    var needTotalCount: Boolean = false,
    var condition: ConditionBean = ConditionBean(),
    var sortDTOS: List<SortDTOSBean> = mutableListOf(),
    var itemIdList: MutableList<String> = mutableListOf(),
    var itemIdOrList:List<String> = mutableListOf(),
    var categoryIdOrList:List<String> = mutableListOf()


)
