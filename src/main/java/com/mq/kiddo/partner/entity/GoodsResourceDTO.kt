/*
 * A serializable resource record whose descriptive fields are fixed empty strings and whose paging
 * fields are read-only outside the class.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class GoodsResourceDTO : Serializable {
    val bizKey = ""
    val bizType = ""
    val gmtCreate = ""
    val gmtModified = ""
    val id = ""
    val name = ""
    val path = ""
    val startRow = ""
    val status = ""
    val storageType = ""
    val tag = ""
    val type = ""
    val version = ""
    /**
     * Private setters leave callers able only to read these paging values.
     */
    var currentPage = 0
        private set
    var needTotalCount = false
        private set
    var pageSize = 0
        private set
}
