/*
 * Value record whose fields all default to empty strings.
 */
package com.mq.kiddo.partner.entity

data class SubData(
    val params: String = "",
    val title: String = "",
    val type: String = "",
    val url: String = "",
    val imgWidth:String="",
    val imgHeight:String="",
)
