/*
 * One publisher entry: ids, nickname and head picture URL, all typed as String from their empty
 * defaults.
 */
package com.mq.kiddo.partner.entity

class MaterialUserEntity {//发布人项目
    var id = ""
    var userId = ""
    var nickName = ""
    var headPicUrl = ""
}
