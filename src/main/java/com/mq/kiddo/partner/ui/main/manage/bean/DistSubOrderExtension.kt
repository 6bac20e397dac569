/*
 * Wraps the single non-null price held by each DistSubOrder.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class DistSubOrderExtension(
    val price: Double
)
