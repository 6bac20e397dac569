/*
 * One material resource: key, type, tag and path, each defaulting to empty.
 */
package com.mq.kiddo.partner.entity

class MaterialResourceEntity {
    var bizKey: String = ""
    var type: String = ""//资源类型
    var tag: String = ""
    var path: String = ""
}
