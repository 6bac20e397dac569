/*
 * Two price amounts as Doubles, each defaulting to 0.0 when omitted from construction.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class OrderExtension(val SKU_TOTAL_PAY: Double = 0.0, val ACTUALLY_PRICE: Double = 0.0)
