/*
 * Immutable page data with components, colour and image; only the three upper-case fields are
 * nullable.
 */
package com.mq.kiddo.partner.entity

data class NormalPageEntity(
    val componentData: List<ComponentData>,
    val historyPageId: String,
    val pageColor: String,
    val pageId: String,
    val pageImage: String,
    val pageName: String,
    val PRIMARY_AGENT: String?,
    val INTERMEDIATE_AGENT: String?,
    val SENIOR_AGENT: String?
)
