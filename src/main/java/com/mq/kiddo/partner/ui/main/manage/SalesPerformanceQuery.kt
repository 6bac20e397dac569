/*
 * Runs the sales performance query on the IO dispatcher, then, back on the caller's context,
 * publishes the returned data or shows the server message as a toast.
 */
package com.mq.kiddo.partner.ui.main.manage

import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * saleType "0" fills salesResult, any other value fills superSalesResult.
 */
suspend fun ManageViewModel.salesPerformanceQuery(
    saleType: String,
    type: String,
    distUserId: String,
) {
    withContext(Dispatchers.IO) {
        querySalesPerformance(
            this@salesPerformanceQuery,
            saleType,
            type,
            distUserId,
        )
    }.run {
        // Any code other than 200 leaves both result holders unchanged.
        if(code==200) {
            if (saleType == "0") {
                salesResult.value = this.data
            } else {
                superSalesResult.value = this.data
            }
        }else{
            ToastUtil.showShortToast(message)
        }
    }
}
