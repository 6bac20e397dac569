/*
 * One material group entry; every field, including id, order and show flag, is a string defaulting
 * to empty.
 */
package com.mq.kiddo.partner.entity

class MaterialTypeEntity {//素材分组项目
    var gmtCreate: String = ""
    var gmtModified: String = ""
    var groupName: String = ""
    var id: String = ""
    var isDelete: String = ""
    var isShow: String = "" //是否展示分组
    var operatorId: String = ""
    var orderSeq: String = ""
    var version: String = ""
}
