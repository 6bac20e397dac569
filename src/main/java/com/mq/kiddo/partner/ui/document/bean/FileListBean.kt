/*
 * Serializable row model; mutable fields let the adapter record selection directly on each item.
 */
package com.mq.kiddo.partner.ui.document.bean

import java.io.Serializable

data class FileListBean(
    val fileUrl: String = "",
    var fileName: String = "",
    var fileFormat: String = "",
    val type: String,
    val gmtModified: String,
    val key: String = "",
    var isSelected: Boolean = false
) : Serializable
