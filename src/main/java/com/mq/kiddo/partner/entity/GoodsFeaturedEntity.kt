/*
 * Groups product entries under a named, serializable featured list, with ids, timestamps and
 * status as strings.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

/**    * 推荐商品专列    */
class GoodsFeaturedEntity : Serializable {
    val id  = ""
    var gmtCreate : String = ""
    val gmtModified : String = ""
    val groupName  = ""
    val status  = ""
    val itemDTOS: List<GoodsEntity> = ArrayList()
}
