/*
 * Four flags nested in a material request; each defaults to true.
 */
package com.mq.kiddo.partner.entity

data class MaterialRequestCondition(
    var isNeedResource: Boolean = true,
    var isNeedItem: Boolean = true,
    var isNeedUser: Boolean = true,
    var isNeedTop: Boolean = true
)
