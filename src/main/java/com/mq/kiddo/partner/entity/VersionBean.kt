/*
 * Holds version text, an update flag kept as a string defaulting to "0", and content.
 */
package com.mq.kiddo.partner.entity

data class VersionBean(
    val version: String = "",
    val isUpdate: String = "0",
    val content: String = "",
)
