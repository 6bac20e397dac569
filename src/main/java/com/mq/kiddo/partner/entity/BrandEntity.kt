/*
 * Serializable brand record that also carries a list of goods resources.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class BrandEntity : Serializable {
    val id: String = ""
    val name: String = ""
    val info: String = ""
    val pictureUrl: String = ""
    val gmtCreate: String = ""
    val orderSeq: String = ""
    /**
     * Defaults to an empty list rather than null; serializing a BrandEntity also serializes each
     * element.
     */
    val resourceDTOS: List<GoodsResourceDTO> = ArrayList()
    val gmtModified: String = ""
    val country: String = ""
}
