/*
 * A sort key and direction, defaulting to an empty key and not descending.
 */
package com.mq.kiddo.partner.entity

data class SortDTOSBean(var sortBy: String = "", var isDesc: Boolean = false)
