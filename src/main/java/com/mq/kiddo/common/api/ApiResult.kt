package com.mq.kiddo.common.api

/**
 * The envelope every backend call answers: code 200 is success.
 */
data class ApiResult<out T>(
    val code: Int = 0,
    val message: String = "",
    val success: Boolean = false,
    val data: T? = null
)

/**
 * The envelope of the paged calls; paging is read from the size of [data].
 */
data class ApiResultWithPage<out T>(
    val code: Int = 0,
    val message: String = "",
    val success: Boolean = false,
    val data: T? = null
)
