/*
 * Holds a single integer is_open switch for a home tab.
 */
package com.mq.kiddo.partner.entity

data class HomeTabSwitchEntity(
    val is_open: Int
)
