/*
 * Turns any failure of a backend call into one exception type with an integer code and a message.
 * build picks the code by the kind of throwable, and toResponse and toPageResponse wrap the error
 * in the same failed envelope a backend answer would use, with null data.
 */
package com.mq.kiddo.common.api

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

/**
 * A failed call as the view models see it: the backend's code and message, or one of the local
 * codes below for network and parse errors.
 */
class ApiException(val code: Int, override val message: String) : Exception(message) {

    fun <T> toResponse(): ApiResult<T> = ApiResult(code, message, false, null)

    fun <T> toPageResponse(): ApiResultWithPage<T> = ApiResultWithPage(code, message, false, null)

    companion object {
        const val UNKNOWN = -1
        const val NETWORK_ERROR = 1009
        const val PARSE_ERROR = 1001
        const val HTTP_ERROR = 1003

        // An ApiException passes through unchanged, so building twice keeps the backend code; an
        // HTTP 500 becomes code 1003 with 500 in its message.
        fun build(e: Throwable): ApiException = when (e) {
            is ApiException -> e
            is HttpException -> ApiException(HTTP_ERROR, "网络请求失败(${e.code()})")
            is IOException -> ApiException(NETWORK_ERROR, "网络连接失败，请检查网络")
            is JsonParseException -> ApiException(PARSE_ERROR, "数据解析错误")
            else -> ApiException(UNKNOWN, e.message ?: "未知错误")
        }
    }
}
