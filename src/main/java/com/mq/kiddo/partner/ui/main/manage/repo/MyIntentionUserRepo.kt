/*
 * Builds the paged request map for the intention user list and sends it to
 * RetrofitHelper.manageApi.
 */
package com.mq.kiddo.partner.ui.main.manage.repo

import com.mq.kiddo.partner.network.RetrofitHelper

/*
 * 我的意向用户
 */
class MyIntentionUserRepo {
    suspend fun queryIntentionUserList(
        id: String,
        currentPage: Int,
        pageSize: Int,
        keyword: String = ""
    ) = RetrofitHelper.manageApi.queryIntentionUserList(linkedMapOf<String, String>().apply {
        put("pid", id)
        // Paging numbers go as strings, so page 2 is sent as "2".
        put("currentPage", currentPage.toString())
        put("pageSize", pageSize.toString())
        put("keyWord", keyword)
    })
}
