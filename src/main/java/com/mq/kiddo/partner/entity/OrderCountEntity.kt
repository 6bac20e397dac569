/*
 * Four read-only order counts, each initialised to zero.
 */
package com.mq.kiddo.partner.entity

class OrderCountEntity {
    val closeCount = 0
    val refundCount = 0
    val waitPayCount = 0
    val waitShipCount = 0
}
