/*
 * Retrofit service with one suspending POST that sends a string map as the request body and
 * returns a FileListBean list in ApiResult.
 */
package com.mq.kiddo.partner.network.api

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.ui.document.bean.FileListBean

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

interface DocumentApi {

    //查询文件列表
    @POST("api/file/queryFileByPath")
    suspend fun queryFileByPath(@Body params: Map<String,String>): ApiResult<ArrayList<FileListBean>>

}
