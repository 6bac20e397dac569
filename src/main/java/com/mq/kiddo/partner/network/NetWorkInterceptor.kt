/*
 * Adds the stored session token as the accessToken header to every outgoing request, reading it
 * afresh each time, so signing in or out takes effect on the next call; with an empty token the
 * request goes out unchanged.
 */
package com.mq.kiddo.partner.network

import com.mq.kiddo.partner.util.Setting
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the session token of the signed-in user with every request, so the backend knows who
 * calls, also for the calls without a body.
 */
class NetWorkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val token = Setting.token
        if (token.isNotEmpty()) builder.header("accessToken", token)
        return chain.proceed(builder.build())
    }
}
