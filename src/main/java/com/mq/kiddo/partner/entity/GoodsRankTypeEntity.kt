/*
 * Holds one category record. Every field, ids and timestamps included, is a mutable string that
 * starts empty, never null.
 */
package com.mq.kiddo.partner.entity

class GoodsRankTypeEntity {
    var id: String = ""

    var pid: String = ""

    var title: String = ""

    var pictureUrl: String = ""

    var status: String = ""

    var orderSeq: String = ""

    var operatorId: String = ""

    var level: String = ""

    var gmtCreate: String = ""

    var gmtModified: String = ""

    var cateType: String = ""

    var rootCateId: String = ""

    var bizType: String = ""

    var country: String = ""
}
