/*
 * Wraps a single is_new string flag, which callers must supply.
 */
package com.mq.kiddo.partner.entity

data class CategorySwitch(val is_new: String)
