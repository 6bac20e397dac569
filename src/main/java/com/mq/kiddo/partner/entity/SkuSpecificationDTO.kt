/*
 * Holds one specification name and its single value, both empty by default.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class SkuSpecificationDTO : Serializable {
    /**
     * 规格名称
     */
    val specificationName: String = ""
    /**
     * 规格值
     */
    val specificationValue: String = ""

}
