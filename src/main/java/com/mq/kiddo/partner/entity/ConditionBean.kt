/*
 * Carries one mutable needResources flag, which defaults to false.
 */
package com.mq.kiddo.partner.entity

data class ConditionBean(
        var needResources: Boolean = false
)
