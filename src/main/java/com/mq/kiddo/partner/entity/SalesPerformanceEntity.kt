/*
 * Groups sales figures into four lists of rows, each with a name, value and unit as strings plus
 * its own needHide flag; show defaults to false and showDetail to true.
 */
package com.mq.kiddo.partner.entity

import java.util.ArrayList

data class SalesPerformanceEntity(
    val show: Boolean = false,
    val showDetail: Boolean = true,
    val salesDataToday: ArrayList<SalesBean>,
    val salesDataMonth: ArrayList<SalesBean>,
    val leftList: ArrayList<SalesBean>,
    val rightList: ArrayList<SalesBean>
) {
    data class SalesBean(
        val name: String = "",
        val value: String = "",
        val unit: String = "",
        val needHide: Boolean = false
    )
}
