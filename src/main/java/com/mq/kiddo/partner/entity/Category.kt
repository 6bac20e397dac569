/*
 * Immutable category node holding its children, id lists and a title, all required at
 * construction.
 */
package com.mq.kiddo.partner.entity

data class Category(
    val categoryName: String,
    val children: List<Children>,
    val halfCheckedKeys: List<String>,
    val id: String,
    val ids: List<String>,
    val title: String
)
