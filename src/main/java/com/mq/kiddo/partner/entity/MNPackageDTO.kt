/*
 * Serializable package record of prices, counts and times; every field is a read-only val with a
 * zero or empty default.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class MNPackageDTO : Serializable {
    val endTime = 0L
    val memberNum = 0
    val memberPrice = 0.0
    val nowTime = 0L
    val num = 0
    val price = 0.0
    val startTime = 0L
    val id = ""
    val gmtCreate = ""
    val gmtModified = ""
    val name = ""
    val pictureUrl = ""
    val status = ""
}
