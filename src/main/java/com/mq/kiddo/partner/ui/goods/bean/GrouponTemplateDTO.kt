/*
 * Immutable id and status pair for a groupon template, compared by value.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponTemplateDTO(val id: String, val status: String)
