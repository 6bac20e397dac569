/*
 * A crosswise position and a data value, both read-only floats defaulting to zero.
 */
package com.mq.kiddo.partner.entity

class ProfitCoordinate {
    val crosswise:Float = 0f
    val data:Float = 0f
}
