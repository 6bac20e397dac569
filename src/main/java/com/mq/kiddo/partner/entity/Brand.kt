/*
 * Serializable brand record in which every field is a read-only string defaulting to empty.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

/**
 * Java serialization writes each field; all of them are strings.
 */
class Brand : Serializable {
    val id: String = ""
    val name: String = ""
    val pinyin: String = ""
    val pictureUrl: String = ""
    val firstLetter: String = ""
    val gmtCreate: String = ""
    val info: String = ""
    val type: String = ""
    val gmtModified: String = ""
    val country: String = ""
    val version: String = ""
    val status: String = ""
    val bizType: String = ""
}
