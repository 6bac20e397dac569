/*
 * Sends a MyClientRequestBody to RetrofitHelper.userApi.myClient and returns its result unchanged.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.entity.MyClientRequestBody
import com.mq.kiddo.partner.network.RetrofitHelper

class MyClientRepo {

    suspend fun myClient(requestBody: MyClientRequestBody) =
        RetrofitHelper.userApi.myClient(requestBody)
}
