/*
 * Pairs an index with a list of type/value rows, all Java-serializable.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable
import java.util.ArrayList

data class GoodPriceInfoBean(
    val index: String,
    val tableList: ArrayList<TableListBean>
): Serializable{
    /**
     * Must stay Serializable, or serializing the outer tableList fails.
     */
    data class TableListBean(
        val type: String,
        val value: String
    ): Serializable
}
