/*
 * Data record pairing a head picture URL with a nickname string.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class ExtensionMap(
    val HEAD_PIC_URL: String,
    val NICK_NAME: String
)
