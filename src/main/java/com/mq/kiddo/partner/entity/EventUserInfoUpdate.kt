/*
 * Immutable value holding a single isUpdate flag, with data-class equality and copy.
 */
package com.mq.kiddo.partner.entity

data class EventUserInfoUpdate(val isUpdate:Boolean)
