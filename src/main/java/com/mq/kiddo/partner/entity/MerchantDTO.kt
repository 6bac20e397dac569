/*
 * Read-only merchant fields held as strings; Serializable allows Java object serialization of
 * instances.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class MerchantDTO : Serializable {
    val id
            : String = ""
    val merchantName //名称
            : String = ""
    val gmtCreate //创建时间
            : String = ""
    val gmtModified //更新时间
            : String = ""
    val status //状态
            : String = ""
}
