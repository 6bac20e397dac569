/*
 * All three strings must be passed and stay mutable afterwards.
 */
package com.mq.kiddo.partner.entity

data class DateEntity(
    var day: String,
    var week: String,
    var mont: String
)
