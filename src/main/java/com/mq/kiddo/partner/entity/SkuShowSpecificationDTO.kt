/*
 * Pairs a specification name with its list of values; both are read-only and default to empty.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class SkuShowSpecificationDTO : Serializable {
    /**
     * 规格名称
     */
    val specificationName: String = ""

    /**
     * 规格值集合
     */
    val specificationValues: List<String> = arrayListOf()


}
