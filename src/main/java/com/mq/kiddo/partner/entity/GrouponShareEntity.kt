/*
 * Pairs share info with goods for a groupon share; both nullable and reassignable.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * 拼团分享实体
 */
class GrouponShareEntity : Serializable {
    var shareInfo: ShareInfoEntity? = null
    var goods: GoodsEntity? = null
}
