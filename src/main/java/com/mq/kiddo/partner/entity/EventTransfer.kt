/*
 * Carries one isTransferred flag, which each caller must pass explicitly.
 */
package com.mq.kiddo.partner.entity

data class EventTransfer(
    val isTransferred: Boolean
)
