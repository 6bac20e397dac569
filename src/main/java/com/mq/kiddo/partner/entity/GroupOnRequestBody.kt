/*
 * Request body carrying a non-null mutable list of id strings.
 */
package com.mq.kiddo.partner.entity

data class GroupOnRequestBody(
    val ids: MutableList<String>
)
