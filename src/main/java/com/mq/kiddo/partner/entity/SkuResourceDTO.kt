/*
 * Carries paging settings and descriptive fields for a resource record; the paging properties can
 * be set only inside the class, and all other fields are read-only Strings that default to empty.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class SkuResourceDTO : Serializable {

    var currentPage = 0
        private set
    var needTotalCount = false
        private set
    var pageSize = 0
        private set
    val bizKey: String = ""
    val bizType: String = ""
    val gmtCreate: String = ""
    val gmtModified: String = ""
    val id: String = ""
    val name: String = ""
    val path: String = ""
    val startRow: String = ""
    val status: String = ""
    val storageType: String = ""
    val tag: String = ""
    val type: String = ""
    val version: String = ""


}
