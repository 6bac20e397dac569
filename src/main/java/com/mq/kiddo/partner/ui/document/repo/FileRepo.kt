/*
 * Passes a query map straight to the document API's file-by-path call and returns its result,
 * catching no errors here.
 */
package com.mq.kiddo.partner.ui.document.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.document.bean.FileListBean

class FileRepo {
    suspend fun queryDownloadFileList(params:HashMap<String, String>):ApiResult<ArrayList<FileListBean>?>{
        return RetrofitHelper.docApi.queryFileByPath(params)
    }
}
