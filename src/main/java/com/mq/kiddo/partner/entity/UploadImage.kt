/*
 * Pairs a file with a required list of untyped entries.
 */
package com.mq.kiddo.partner.entity

import java.io.File

data class UploadImage(
    val file: File,
    val fileList: List<Any>,
)
