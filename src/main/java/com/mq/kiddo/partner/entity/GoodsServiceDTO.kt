/*
 * Serializable service name and introduction pair, both defaulting to empty strings.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 商品服务
 */
class GoodsServiceDTO : Serializable {

    val serviceIntroduce = "" //介绍
    val serviceName = "" //服务名

}
