/*
 * Carries a handling fee, taxes and amount, all kept as strings.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class ComputeTaxeBean(
    val handlingFee: String,
    val taxes: String,
    val amount: String
)
