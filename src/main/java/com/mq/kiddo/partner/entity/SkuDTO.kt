/*
 * Describes one stock-keeping unit as a serializable holder whose properties all start at
 * defaults: empty strings, empty lists, zero numbers and null nested objects.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class SkuDTO : Serializable {
    val barCode: String = ""
    val costPrice: String = ""
    val gmtCreate: String = ""
    val gmtModified: String = ""
    /**
     * Null unless set from within the class, so readers must check it before use; the private
     * setters make this and the other var fields read-only to outside code.
     */
    var grouponSkuDTO: GrouponSkuDTO? = null
        private set
    val id: String = ""
    val inventory: String = ""
    val itemCode: String = ""
    val itemId: String = ""
    var limitTimeBuyingSkuDTO: SkuLimitTimeBuyingSkuDTO? = null
        private set
    var maxProfitSubsidizePrice: Double = 0.0
        private set
    var memberPrice: Double = 0.0
        private set
    var memberRatePrice: Double = 0.0
        private set
    var quantity: Int = 0
        private set
    val resourceDTOS: List<SkuResourceDTO> = ArrayList()
    val resources: String = ""
    var salePrice: Double = 0.0
        private set
    var saleRatePrice: Double = 0.0
        private set
    val skuName: String = ""
    val specification: String = ""
    val specificationDTOS: List<SkuSpecificationDTO> = ArrayList()
    var useInventory: Int = 0
        private set
    val version: String = ""
    val weight: String = ""
}
