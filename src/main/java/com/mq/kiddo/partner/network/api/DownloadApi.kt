/*
 * Retrofit GET whose target URL is passed on each call; it returns a Call that the caller must
 * execute.
 */
package com.mq.kiddo.partner.network.api

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {

    //下载文件
    @Streaming//这个注解非常的重要，如果没有这个注解，会一下子将文件加载到内存，造成OOM
    @GET
    fun download(@Url url: String): Call<ResponseBody>
}
