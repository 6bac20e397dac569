/*
 * Immutable pair of a show flag and a version, both held as strings.
 */
package com.mq.kiddo.partner.entity

data class AccountShowBean(
    val isShow:String,
    val version:String
)
