/*
 * Immutable pair of page and lable strings, compared by value on both fields.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponJumpBean(val page: String, val lable: String)
