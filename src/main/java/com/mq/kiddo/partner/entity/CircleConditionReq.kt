/*
 * Carries one mutable isNeedResource flag, which defaults to true.
 */
package com.mq.kiddo.partner.entity

data class CircleConditionReq(
    var isNeedResource: Boolean = true
)
