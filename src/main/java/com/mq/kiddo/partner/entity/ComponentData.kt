/*
 * Pairs a component's integer key and name with formData and des.
 */
package com.mq.kiddo.partner.entity

data class ComponentData(
    val des: String,
    val formData: FormData,
    val key: Int,
    val name: String
)
